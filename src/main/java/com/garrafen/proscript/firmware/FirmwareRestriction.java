package com.garrafen.proscript.firmware;

import com.garrafen.proscript.Device;

/**
 * A condition a device must meet before a {@link FirmwarePackage} may be
 * written to it.
 */
public interface FirmwareRestriction {

    /**
     * Returns true if the pages may be written to this device.
     */
    boolean meetsRestriction(Device device);
}

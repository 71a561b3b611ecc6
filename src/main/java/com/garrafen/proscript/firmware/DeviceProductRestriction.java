package com.garrafen.proscript.firmware;

import com.garrafen.proscript.Device;

import java.util.List;

/**
 * Accepts only the devices whose vendor and product ids are listed as
 * supported by a firmware package.
 */
public class DeviceProductRestriction implements FirmwareRestriction {
    private final List<FWFirmwareDevice> devices;

    /**
     * @param devices the supported devices, <code>null</code> if none are known
     */
    public DeviceProductRestriction(List<FWFirmwareDevice> devices) {
        this.devices = devices;
    }

    /**
     * A package whose device list is null rejects every device. An empty list also rejects every
     * device.
     */
    @Override
    public boolean meetsRestriction(Device device) {
        if (devices == null) {
            return false;
        }
        for (FWFirmwareDevice supported : devices) {
            // Vendor and product must match the same entry. Matching the vendor of one entry and
            // the product of another does not count.
            if (supported.getVendorId() == device.getVendorId()
                    && supported.getProductId() == device.getProductId()) {
                return true;
            }
        }
        return false;
    }
}

package com.garrafen.proscript.firmware;

import java.util.List;

/**
 * The JSON content of a .fw firmware package (read by Gson): the supported
 * devices and the firmware records.  Each record is 134 bytes: 25, the
 * little-endian page address, 128 bytes of page data and the page checksum.
 */
public class FWFirmwarePackageFormat {

    /**
     * Null if the key is absent from the JSON.
     */
    private List<FWFirmwareDevice> devices;
    /**
     * Each record is a JSON array of numbers. The list is null if the key is absent.
     */
    private List<byte[]> firmware;

    public List<FWFirmwareDevice> getDevices() {
        return devices;
    }

    public List<byte[]> getFirmware() {
        return firmware;
    }
}

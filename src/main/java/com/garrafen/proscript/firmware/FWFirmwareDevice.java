package com.garrafen.proscript.firmware;

/**
 * A device listed as supported in a .fw firmware package (read by Gson).
 */
public class FWFirmwareDevice {

    /**
     * Gson fills these fields from the JSON keys of the same names. A missing key leaves the field
     * at 0.
     */
    private int vendorId;
    private int productId;

    public int getVendorId() {
        return vendorId;
    }

    public int getProductId() {
        return productId;
    }
}

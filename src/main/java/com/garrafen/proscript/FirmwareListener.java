package com.garrafen.proscript;

/**
 * Receives the progress of a firmware update started with one of the
 * <code>Device.updateFirmwareFrom...</code> methods.
 */
public interface FirmwareListener {

    /**
     * Called after each page written and once more at the end.
     * @param progress the part of the update done, from 0 to 1
     */
    void receiveFirmwareUpdateNotification(double progress);

    /**
     * Called once the device has accepted the whole firmware.
     */
    void receiveFirmwareUpdateComplete();
}

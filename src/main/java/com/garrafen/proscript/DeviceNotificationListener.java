package com.garrafen.proscript;

/**
 * Receives the notifications {@link DeviceManager} sends when a device is
 * attached to or detached from the system.
 */
public interface DeviceNotificationListener {

    /**
     * Called when a device has been attached.
     * @param path the identifying path of the device
     * @param device the attached device, only to read its properties
     */
    void receiveDeviceAttachedNotification(String path, Device device);

    /**
     * Called when a device has been detached.
     * @param path the identifying path of the device
     * @param device the detached device, or <code>null</code> if it was not known
     */
    void receiveDeviceDetachedNotification(String path, Device device);
}

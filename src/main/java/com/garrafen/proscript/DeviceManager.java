package com.garrafen.proscript;

import com.garrafen.proscript.nativelib.NativeLoader;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * DeviceManager object used to manage multiple ProScript devices that may be
 * connected to the system.
 *
 */
public final class DeviceManager {
    private static final Logger LOGGER = Logger.getLogger(DeviceManager.class.getName());
    // Version major, minor, and release number of this wrapper.
    private static final int WRAPPER_VERSION_MAJOR   = 2;
    private static final int WRAPPER_VERSION_MINOR   = 3;
    private static final int WRAPPER_VERSION_RELEASE = 87;
    // The build date of this wrapper.
    private static final String WRAPPER_BUILD_DATE = "2026-10-20 04:12:11+0000";

    /**
     * Action codes received from native code. pushDeviceNotification treats any value other than
     * DEVICE_ADDED as a removal.
     */
    private static final int DEVICE_ADDED = 0;
    private static final int DEVICE_REMOVED = 1;

    /**
     * Guarded by synchronizing on the list itself; every read and write in this class holds that
     * lock.
     */
    private static final List<DeviceNotificationListener> LISTENERS = new ArrayList<>();

    private DeviceManager() {}

    /**
     * Returns the error message for any error caused when loading native libraries
     * if it occurred since those will cause problems with every other method.
     *
     * @return  native library loading error message (or null if none occured)
     */
    public static String getInitialErrorMessage() {
        return nativeInitErrorMessage;
    }

    /**
     * Return an array of {@link Device} objects representing all currently connected
     * devices.
     * <p>
     * This creates local Device objects but does not open connections to them until the
     * {@link Device#open} method is called.
     * <p>
     * <strong>NOTE:</strong> All {@link Device} objects are invalidated by a call to
     * {@link #destroy} so ensure no device objects remain before calling destroy or
     * calls to any of their methods may result for unpredictable behavior.
     *
     * @return  the attached devices
     * @throws  IOException thrown on general IO failures
     */
    public static native Device[] getAttachedDevices() throws IOException;

    // Array to keep track of connected devices so we can match by path.
    private static volatile Device[] deviceList = new Device[0];

    /**
     * Adds a {@link DeviceNotificationListener} to the list of listeners who wish
     * to be informed when devices are added or removed from the system.
     * <p>
     * A {@link Device} object is provided, for attached notifications, but device
     * objects cannot be persisted since they are invalidated when device removal
     * notifications are generated as well as when the {@link #destroy} method is
     * called. Device objects for attached devices should only be used
     * to read properties of the device.
     *
     * @param   listener interface object used to fire listener events
     */
    public static void registerDeviceListener(DeviceNotificationListener listener) {
        registerDeviceListener(listener, false);
    }

    /**
     * Adds a {@link DeviceNotificationListener} to the list of listeners who wish
     * to be informed when devices are added or removed from the system. This method
     * also allows the caller to decide if devices that were attached before listening
     * was initialized should also be notified.
     * <p>
     * A {@link Device} object is provided, for attached notifications, but device
     * objects cannot be persisted since they are invalidated when device removal
     * notifications are generated as well as when the {@link #destroy} method is
     * called. Device objects for attached devices should only be used
     * to read properties of the device.
     *
     * @param   listener interface object used to fire listener events
     * @param   notifyNow tells if notification should be immediately sent for attached
     *      devices or if the caller can utilize getAttachedDevices method from the
     *      constructor of a class that contains events
     */
    public static void registerDeviceListener(DeviceNotificationListener listener, boolean notifyNow) {
        // The catch-up notifications are sent under the same lock that hotplug dispatch takes, so
        // no hotplug event reaches this listener in between. The listener's callbacks run while
        // the lock is held.
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
            if (notifyNow) {
                // Reads whichever device array was last published through the volatile field. If
                // the startup enumeration failed, this array is empty.
                for (Device device : deviceList) {
                    listener.receiveDeviceAttachedNotification(device.getPath(), device);
                }
            }
        }
    }


    /**
     * Removes a {@link DeviceNotificationListener} from the list of listeners who wish
     * to be informed when devices are added or removed from the system.
     *
     * @param   listener interface object used to fire listener events
     */
    public static void unregisterDeviceListener(DeviceNotificationListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    /**
     * Forwards a device added or removed event to all registered listeners and
     * refreshes the cached device list.
     *
     * This is called by native code when device change events occur, such as a
     * device being connected or removed from the system.
     *
     * @param action what type of event occurred
     * @param path the identifying value for this device
     */
    private static void pushDeviceNotification(int action, String path) {
        // On attach, the list is refreshed before the lookup so the new device can be found by its
        // path.
        if (action == DEVICE_ADDED) {
            try {
                deviceList = getAttachedDevices();
            }
            catch (IOException e) {
                // If enumeration fails, the old list stays in place and the lookup below may hand
                // listeners a null device.
                LOGGER.log(Level.WARNING,
                    "There was a problem enumerating devices " +
                    "for hotplug notification.", e);
            }
        }

        // Null when no cached device has this path.
        Device device = lookupDevice(path);

        synchronized (LISTENERS) {
            // Iterating over a copy lets a listener register or unregister from inside its
            // callback without a ConcurrentModificationException.
            for (DeviceNotificationListener listener : new ArrayList<>(LISTENERS)) {
                if (action == DEVICE_ADDED) {
                    listener.receiveDeviceAttachedNotification(path, device);
                } else {
                    listener.receiveDeviceDetachedNotification(path, device);
                }
            }
        }

        // On removal, the list is refreshed only after dispatch, so the lookup above could still
        // find the departing device.
        if (action == DEVICE_REMOVED) {
            try {
                deviceList = getAttachedDevices();
            }
            catch (IOException e) {
                LOGGER.log(Level.WARNING,
                    "There was a problem enumerating devices " +
                    "for hotplug notification.", e);
            }
        }
    }

    private static Device lookupDevice(String path) {
        for (Device device : deviceList) {
            // Paths are matched without regard to case.
            if (device.getPath().equalsIgnoreCase(path)) {
                return device;
            }
        }
        return null;
    }

    private static native void init();

    /**
     * Stays null when the static initializer succeeds.
     */
    private static String nativeInitErrorMessage = null;

    /**
     * Load the native libraries on start up and enumerate the attached devices.
     */
    static {
        // Order matters: the library must be loaded before init(), and init() must run before the
        // first enumeration. Only IOException is caught; on failure the device list stays empty
        // and the message is kept for getInitialErrorMessage().
        try {
            // Ensure the appropriate native library is loaded.
            NativeLoader.load();
            init();
            deviceList = getAttachedDevices();
        }
        catch (IOException e) {
            LOGGER.log(Level.SEVERE, "There was a problem loading native libraries for the ProScript library.", e);
            nativeInitErrorMessage = e.getMessage();
        }
    }

    /**
     * Disables this DeviceManager class and cleans up native resources.
     * <strong>NOTE:</strong> All {@link Device} objects are invalidated by a call to
     * this method so ensure no device objects remain before calling destroy or
     * calls to any of their methods may result for unpredictable behavior.
     */
    public static native void destroy();

    /**
     * Returns the current version number for the wrapper represented in a string
     * of the form major.minor.release.
     *
     * @return wrapper version
     */
    public static String getWrapperVersion() {
        return String.format("%d.%d.%d", WRAPPER_VERSION_MAJOR, WRAPPER_VERSION_MINOR, WRAPPER_VERSION_RELEASE);
    }

    /**
     * Returns the major version number of the wrapper.
     *
     * @return wrapper major version
     */
    public static int getWrapperVersionMajor() {
        return WRAPPER_VERSION_MAJOR;
    }

    /**
     * Returns the minor version number of the wrapper.
     *
     * @return wrapper minor version
     */
    public static int getWrapperVersionMinor() {
        return WRAPPER_VERSION_MINOR;
    }

    /**
     * Returns the release version number of the wrapper.
     *
     * @return wrapper release version
     */
    public static int getWrapperVersionRelease() {
        return WRAPPER_VERSION_RELEASE;
    }

    /**
     * Return the wrapper build date of this library as a date object.
     *
     * @return wrapper build date
     */
    public static Date getWrapperBuildDate() {
        // An empty constant, or one that fails to parse, yields the current time instead.
        if (WRAPPER_BUILD_DATE.isEmpty()) {
            return new Date();
        }

        // Z accepts a numeric offset written as +hhmm. SimpleDateFormat is not thread-safe, so a
        // new one is made on each call.
        SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Date date = null;

        try {
            date = sdt.parse(WRAPPER_BUILD_DATE);
        } catch (ParseException e) {
            date = new Date();
        }

        return date;
    }

    /**
     * Returns the current version number for the current underlying
     * library represented in a string of the form major.minor.release.
     *
     * @return library version
     */
    public static native String getLibraryVersion();

    /**
     * Returns the major version number of underlying library.
     *
     * @return libray major version
     */
    public static native int getLibraryVersionMajor();

    /**
     * Returns the minor version number of the underlying library.
     *
     * @return library minor version
     */
    public static native int getLibraryVersionMinor();

    /**
     * Returns the release version number of the underlying library.
     *
     * @return library release version
     */
    public static native int getLibraryVersionRelease();

    /**
     * Return the build date of the underlying library.
     *
     * @return library build date as a string
     */
    private static native String getLibraryBuildDateString();

    /**
     * Return the build date of the underlying library as a date object.
     *
     * @return library build date
     */
    public static Date getLibraryBuildDate() {
        String libBuild = getLibraryBuildDateString();
        // An empty native result, or one that fails to parse, yields the current time.
        if (libBuild.isEmpty()) {
            return new Date();
        }

        SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        Date date = null;

        try {
            date = sdt.parse(libBuild);
        } catch (ParseException e) {
            date = new Date();
        }

        return date;
    }
}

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
 * A manager for devices that are connected to the system.  The
 * device manager provides the ability to enumerate which devices are
 * currently attached and receive notifications of hotplug events for
 * devices being attached and detached.
 */
public final class DeviceManager {

    private static final Logger LOGGER = Logger.getLogger(DeviceManager.class.getName());

    // Wrapper metadata.
    private static final int WRAPPER_VERSION_MAJOR = 2;
    private static final int WRAPPER_VERSION_MINOR = 0;
    private static final int WRAPPER_VERSION_RELEASE = 98;

    private static final String WRAPPER_BUILD_DATE = "2018-11-16 15:25:44-0500";

    // Hotplug action IDs.
    private static final int DEVICE_ADDED = 0;
    private static final int DEVICE_REMOVED = 1;

    // List of registered notification listeners.
    private static final List<DeviceNotificationListener> LISTENERS = new ArrayList<>();
    
    // The cached device list.
    private static Device[] deviceList;
    
    // Any error messages received while initializing native/JNI bits.
    private static String nativeInitErrorMessage = null;

    private DeviceManager() {}

    static {
        try {
            NativeLoader.load();
            init();
            deviceList = getAttachedDevices();
        } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "There was a problem loading native libraries for the ProScript library.", e);
            nativeInitErrorMessage = e.getMessage();
        }
    }
    
    /**
     * If there was a problem initializing the native/JNI libraries,
     * this will return a non-<code>null</code> value indicating the
     * error.  Otherwise, it will be <code>null</code>.
     * @return an error message or <code>null</code> if there was no problem
     * initializing the native libraries
     */
    public static String getInitialErrorMessage() {
        return nativeInitErrorMessage;
    }

    /**
     * Get a list of devices that are currently attached.
     * @return the array of attached devices
     * @throws IOException if there is a general error enumerating devices.
     */
    public static native Device[] getAttachedDevices() throws IOException;
    
    /**
     * Register an optional device notification listener that will
     * receive notifications when a device has been attached and/or
     * detached.  This is equivalent to calling
     * {@link DeviceManager#registerDeviceListener(DeviceNotificationListener,boolean)}
     * with <code>false</code> as the second parameter.
     * @param listener the listener to register
     */
    public static void registerDeviceListener(DeviceNotificationListener listener) {
        registerDeviceListener(listener, false);
    }

    /**
     * Register an optional device notification listener that will
     * receive notifications when a device has been attached and/or
     * detached.  If <code>notifyForExistingDevices</code> is
     * <code>true</code>, then this will cause the calling thread to
     * receive a device attached notification for each device which is
     * <em>already</em> attached.
     * @param listener the listener to register
     * @param notifyForExistingDevices if <code>true</code> then also send
     * a {@link DeviceNotificationListener#receiveDeviceAttachedNotification}
     * event for each device that was <em>already</em> attached
     */
    public static void registerDeviceListener(DeviceNotificationListener listener, boolean notifyForExistingDevices) {
        synchronized (LISTENERS) {
            LISTENERS.add(listener);
            if (notifyForExistingDevices) {
                for (final Device device : deviceList) {
                    listener.receiveDeviceAttachedNotification(device.getPath(), device);
                }
            }
        }
    }
    
    /**
     * Unregister a listener from the pool of listeners that will receive
     * device attached/detached notifications.  If the listener is already
     * deregistered, this is a no-op and no exception will be thrown.
     * @param listener the listener to unregister
     */
    public static void unregisterDeviceListener(DeviceNotificationListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.remove(listener);
        }
    }

    /*
     * This is called natively, and takes care of propagating notifications
     * to the registered listeners.
     */
    private static void pushDeviceNotification(int action, String path) {
        if (action == DEVICE_ADDED) {
            try {
                deviceList = getAttachedDevices();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "There was a problem enumerating devices for hotplug notification.", e);
            }
        }

        final Device devNotify = lookupDevice(path);
        synchronized (LISTENERS) {
            for (final DeviceNotificationListener listener : LISTENERS) {
                if (action == DEVICE_ADDED) {
                    listener.receiveDeviceAttachedNotification(path, devNotify);
                } else {
                    listener.receiveDeviceDetachedNotification(path, devNotify);
                }
            }
        }

        if (action == DEVICE_REMOVED) {
            try {
                deviceList = getAttachedDevices();
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "There was a problem enumerating devices for hotplug notification.", e);
            }
        }
    }

    /*
     * Lookup a device by path (case-insensitive) in the cached device list.
     */
    private static Device lookupDevice(String path) {
        for (final Device device : deviceList) {
            if (device.getPath().equalsIgnoreCase(path)) {
                return device;
            }
        }
        return null;
    }

    /*
     * Initialize the DeviceManager and the underlying native library.
     */
    private static native void init();

    /**
     * Get the version of the ProScript Java wrapper.  This is in the
     * format of <code>major.minor.release</code>, such as <code>1.0.0</code>.
     * This version <em>does not</em> represent the version of the underlying
     * native library.
     * @return the wrapper version information in the major.minor.release format
     * @see #getWrapperVersionMajor()
     * @see #getWrapperVersionMinor()
     * @see #getWrapperVersionRelease()
     */
    public static String getWrapperVersion() {
        return Integer.toString(WRAPPER_VERSION_MAJOR)
            + '.' + Integer.toString(WRAPPER_VERSION_MINOR)
            + '.' + Integer.toString(WRAPPER_VERSION_RELEASE);
    }
    
    /**
     * Get the major version number portion of the wrapper version.
     * If the full version string were <code>1.2.3</code>, then
     * this returns <code>1</code>.
     * @return the major version number
     */
    public static int getWrapperVersionMajor() {
        return WRAPPER_VERSION_MAJOR;
    }
    
    /**
     * Get the minor version number portion of the wrapper version.
     * If the full version string were <code>1.2.3</code>, then
     * this returns <code>2</code>.
     * @return the minor version number
     */
    public static int getWrapperVersionMinor() {
        return WRAPPER_VERSION_MINOR;
    }
    
    /**
     * Get the release/build version number portion of the wrapper version.
     * If the full version string were <code>1.2.3</code>, then
     * this returns <code>3</code>.
     * @return the release version number
     */
    public static int getWrapperVersionRelease() {
        return WRAPPER_VERSION_RELEASE;
    }

    /**
     * Get the date and time that the wrapper was built.
     * @return the build date of this java wrapper
     */
    public static Date getWrapperBuildDate() {
        if (WRAPPER_BUILD_DATE.isEmpty()) {
            return new Date(); // "now"
        }
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        try {
            return fmt.parse(WRAPPER_BUILD_DATE);
        } catch (ParseException e) {
            return new Date(); // "now"
        }
    }

    /**
     * Get the version of the native ProScript library.  This is in
     * the format of <code>major.minor.release</code>, such as
     * <code>1.0.0</code>.
     * @return the native library version in the major.minor.release format
     * @see #getLibraryVersionMajor()
     * @see #getLibraryVersionMinor()
     * @see #getLibraryVersionRelease()
     */
    public static native String getLibraryVersion();
    
    /**
     * Get the major version number portion of the native library version.
     * If the full version string were <code>1.2.3</code>, then
     * this returns <code>1</code>.
     * @return the major version number
     */
    public static native int getLibraryVersionMajor();
    
    /**
     * Get the minor version number portion of the native library version.
     * If the full version string were <code>1.2.3</code>, then
     * this returns <code>2</code>.
     * @return the minor version number
     */
    public static native int getLibraryVersionMinor();
    
    /**
     * Get the release/build version number portion of the native library
     * version.  If the full version string were <code>1.2.3</code>, then
     * this returns <code>3</code>.
     * @return the release version number
     */
    public static native int getLibraryVersionRelease();

    /**
     * Get the date and time that the core native library was built.  This
     * returns the string as provided natively.
     * @return the build date for the native ProScript library as
     * provided by the native build environment
     */
    private static native String getLibraryBuildDateString();

    public static Date getLibraryBuildDate() {
        final String dateString = getLibraryBuildDateString();
        if (dateString.isEmpty()) {
            return new Date(); // "now"
        }
        final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
        try {
            return fmt.parse(dateString);
        } catch (ParseException e) {
            return new Date(); // "now"
        }
    }
}

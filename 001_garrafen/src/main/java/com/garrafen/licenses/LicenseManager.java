package com.garrafen.licenses;

import com.garrafen.licenses.nativelib.NativeLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The main API to run evaluation and view results. Loads the native license library and exposes its
 * static native methods, such as {@link #getLicenses}.
 */

public class LicenseManager {
  static {
    try {
      NativeLoader.load();
    } catch (final IOException e) {
      Logger.getLogger(LicenseManager.class.getName()).log(Level.SEVERE, null, e);
    }
  }

  /**
   * Reads and evaluates the license files.
   *
   * @return a list with all detected license files
   */
  public static native List<LicenseFile> getLicenses();

  /**
   * Gets the license paths.
   *
   * @return a list of license paths
   */
  public static native List<File> getLicensePath();

  /**
   * Gets the product version
   *
   * @return version in a human-readable form
   */
  public static native String getVersion();

  /**
   * Gets the build date
   *
   * @return build date string
   */
  public static native String getBuildDate();

  /**
   * Registers a device UUID to be matched against the license files.
   *
   * @param deviceUuid UUID of the device
   */
  public static native void addDeviceUuid(final String deviceUuid);

  /**
   * Removes a registered device UUID.
   *
   * @param deviceUuid UUID of the device
   */
  public static native void removeDeviceUuid(final String deviceUuid);

  /**
   * Removes all registered device UUID's.
   */
  public static native void removeAllDevices();

  /**
   * Whether there a device UUID registered.
   *
   * @param deviceUuid UUID of the device
   * @return true if the device UUID is registered
   */
  public static native boolean hasDevice(final String deviceUuid);
}

/*
 * Declares static native methods that list license files and their paths, report version and build
 * date, and add, remove and check device UUIDs and PIDs. The static block runs before any of these
 * methods can be called and loads the native library through NativeLoader.
 */
package com.garrafen.licenses;

import com.garrafen.licenses.nativelib.NativeLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LicenseManager
{

	public static native List<LicenseFile> getLicenses();

	public static native List<File> getLicensePath();

	public static native String getVersion();

	public static native String getBuildDate();

	public static native void addDeviceUuid(String uuid);

	public static native void removeDeviceUuid(String uuid);

	public static native void removeAllDevices();

	public static native boolean hasDevice(String uuid);

	public static native void addDevicePid(int pid);

	public static native void removeDevicePid(int pid);

	public static native boolean hasModel(int pid);

	static
	{
		try
		{
			NativeLoader.load();
		}
		catch (IOException e)
		{
			// Only IOException is caught, so a failed extraction is logged and class
			// initialization still completes; calls to the native methods then fail with
			// UnsatisfiedLinkError.
			Logger.getLogger(LicenseManager.class.getName()).log(Level.SEVERE, null, e);
		}
	}
}

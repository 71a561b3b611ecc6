/*
 * Builds a native library file name from the OS and CPU architecture, copies that library from the
 * classpath into a directory, and loads it into the JVM. The static block computes the name parts
 * once, and load() combines them on each call.
 */
package com.garrafen.licenses.nativelib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class for cross-platform loading of the native license library
 *
 */
public class NativeLoader
{
	private static String OS_NAME;
	private static String DYNLIB_EXT;
	private static String ARCHITECTURE;
	private static final String LIBRARY_NAME = "liblicense";

	static
	{
		// Checks run in order and the first match wins; any OS not matched gets the .so extension.
		String sysn = System.getProperty("os.name").toLowerCase();

		if(sysn.contains("win"))
		{
			OS_NAME = "windows";
			DYNLIB_EXT = ".dll";
		}
		else if(sysn.contains("mac"))
		{
			OS_NAME = "mac";
			DYNLIB_EXT = ".dylib";
		}
		else if(sysn.contains("nux"))
		{
			OS_NAME = "linux";
			DYNLIB_EXT = ".so";
		}
		else
		{
			OS_NAME = "unknown";
			DYNLIB_EXT = ".so";
		}

		// Any arch containing "64", such as amd64, gives "64"; others, such as x86, give "32".
		ARCHITECTURE = System.getProperty("os.arch").contains("64") ? "64" : "32";
	}

	public static void load() throws IOException
	{
		// For example, Linux on amd64 gives liblicense-linux-x64.so.
		String libName = LIBRARY_NAME + "-" + OS_NAME + "-x" + ARCHITECTURE + DYNLIB_EXT;

		String libDirProp = System.getProperty("library.licenselib.directory");
		// A directory from the property is used as given and is not created here.
		File temporaryDirectory = (libDirProp != null) ? new File(libDirProp) : createTemporaryDirectory();
		File temporaryLibrary = new File(temporaryDirectory + System.getProperty("file.separator") + libName);
		// An existing file is loaded as is, so it is not extracted again.
		if(!temporaryLibrary.exists())
		{
			try (
				InputStream nativeLibrary = NativeLoader.class.getResourceAsStream(libName);
				OutputStream os = new FileOutputStream(temporaryLibrary);)
			{
				if(nativeLibrary == null)
				{
					throw new FileNotFoundException("Could not find file: " + libName);
				}
				byte[] buffer = new byte[2048];
				int readBytes;
				// read returns -1 at end of stream, which ends the loop.
				while((readBytes = nativeLibrary.read(buffer)) >= 0)
				{
					os.write(buffer, 0, readBytes);
				}
				temporaryLibrary.deleteOnExit();
			}
		}
		System.load(temporaryLibrary.getAbsolutePath());
	}

	private static File createTemporaryDirectory() throws IOException
	{
		File temporaryDirectory = File.createTempFile("scriptellicensejni",
											  System.currentTimeMillis() + "");
		// createTempFile reserves a unique name as a plain file, so deleting it and creating a
		// directory with that name gives a unique directory.
		if(!temporaryDirectory.delete())
		{
			throw new IOException(
				"Couldn't create temporary file at: " + temporaryDirectory.getAbsolutePath());
		}
		if(!temporaryDirectory.mkdir())
		{
			throw new IOException(
				"Couldn't create temporary directory at: " + temporaryDirectory.getAbsolutePath());
		}
		// A directory is only deleted at exit if it is empty, and deleteOnExit deletes in reverse
		// order of registration, so the library file marked later is removed first.
		temporaryDirectory.deleteOnExit();
		return temporaryDirectory;
	}
}

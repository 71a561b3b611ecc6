package com.garrafen.licenses.nativelib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Attempts to unpack the native library for the current platform and load it
 */
public class NativeLoader {
  private static String OS_NAME;
  private static String DYNLIB_EXT;
  private static String ARCHITECTURE;

  static {
    final String os = (System.getProperty("os.name")).toLowerCase();
    if (os.contains("win")) {
      OS_NAME = "windows";
      DYNLIB_EXT = ".dll";
    } else if (os.contains("mac")) {
      OS_NAME = "mac";
      DYNLIB_EXT = ".dylib";
    } else if (os.contains("nux")) {
      OS_NAME = "linux";
      DYNLIB_EXT = ".so";
    } else {
      OS_NAME = "unknown";
      DYNLIB_EXT = ".so";
    }
    if (System.getProperty("os.arch").contains("64")) {
      ARCHITECTURE = "64";
    } else {
      ARCHITECTURE = "32";
    }
  }

  private static final String LIBRARY_NAME = "liblicense";

  public static void load() throws IOException {
    final String fullName = LIBRARY_NAME + "-" + OS_NAME + "-x" + ARCHITECTURE + DYNLIB_EXT;
    File libFile;
    final String path = System.getProperty("library.licenselib.directory");
    File libDirectory = path != null ? new File(path) : createTemporaryDirectory();
    libFile = new File(libDirectory + System.getProperty("file.separator") + fullName);
    if (!libFile.exists()) {
      // Copy the bundled library resource to the target directory
      try (final InputStream in = NativeLoader.class.getResourceAsStream(fullName);
           final OutputStream out = new FileOutputStream(libFile)
      ) {

        if (in == null) {
          throw new FileNotFoundException("Could not find file: " + fullName);
        }

        final byte[] buffer = new byte[2048];
        int read;
        while ((read = in.read(buffer)) >= 0) {
          out.write(buffer, 0, read);
        }

        libFile.deleteOnExit();
      }
    }
    System.load(libFile.getAbsolutePath());
  }

  private static File createTemporaryDirectory() throws IOException {
    final File temp = File.createTempFile("scriptellicensejni", System.currentTimeMillis() + "");

    if (!(temp.delete())) {
      throw new IOException("Couldn't create temporary file at: " + temp.getAbsolutePath());
    }

    if (!(temp.mkdir())) {
      throw new IOException("Couldn't create temporary directory at: " + temp.getAbsolutePath());
    }

    temp.deleteOnExit();

    return temp;
  }
}

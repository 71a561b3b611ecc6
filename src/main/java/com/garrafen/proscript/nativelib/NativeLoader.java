/*
 * Copies two platform-specific native libraries, packaged as class-path resources beside this
 * class, into a directory on disk and loads them into the JVM. The two static blocks run once,
 * when the class loads, and fix the OS name, library extension, architecture tag and whether the
 * core library is skipped; load() joins these into the resource file names. load() then picks the
 * directory, extracts each library only if no file of that name is there yet, and calls
 * System.load on it, core library first and bindings second. A resource that cannot be found or
 * copied surfaces as an IOException, after the partial file is deleted.
 */
package com.garrafen.proscript.nativelib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

public class NativeLoader {

  private final static Logger LOGGER = Logger.getLogger(NativeLoader.class.getName());

  /**
   * Set once by the static blocks below and joined by load() into per-platform resource names of
   * the form PROSCRIPT_NAME + "-windows-x64.dll".
   */
  private static String OS_NAME;
  private static String DYNLIB_EXT;
  private static String ARCHITECTURE;
  /**
   * True on every platform except Windows; when set, load() skips the core library and loads only
   * the bindings.
   */
  private static boolean SKIP_NATIVE;
  private static final String PROSCRIPT_NAME = "libscriptel-proscript";
  private static final String JNIBINDINGS_NAME = "libscriptel-proscript-jnibindings";


  static {
    // The checks run in order, so any os.name containing "win" counts as Windows before the mac
    // and nux tests; an unrecognised system falls back to the .so extension.
    String os = System.getProperty("os.name").toLowerCase();
    if (os.contains("win")) {
      OS_NAME  = "windows";
      DYNLIB_EXT = ".dll";
      SKIP_NATIVE = false;
      
    } else if (os.contains("mac")) {
      OS_NAME  = "mac";
      DYNLIB_EXT = ".dylib";
      SKIP_NATIVE = true;
      
    } else if (os.contains("nux")) {
      OS_NAME  = "linux";
      DYNLIB_EXT = ".so";
      SKIP_NATIVE = true;
      
    } else {
      OS_NAME  = "unknown";
      DYNLIB_EXT = ".so";
      SKIP_NATIVE = true;
    }
  }

  static {
    // Only the first test lowercases os.arch; the "64" test needs no case. Traces: "amd64" gives
    // x64, "x86" gives x32, and "aarch64" holds no "arm", so it also gives x64.
    if (System.getProperty("os.arch").toLowerCase().contains("arm")) {
      ARCHITECTURE = "armhf";
      
    } else if (System.getProperty("os.arch").contains("64")) {
      ARCHITECTURE = "x64";
      
    } else {
      ARCHITECTURE = "x32";
    }
  }

  public static void load() throws IOException {

    String proscriptJniName = PROSCRIPT_NAME+"-"+OS_NAME+"-"+ARCHITECTURE + DYNLIB_EXT;
    String proscriptJniBindingsName = JNIBINDINGS_NAME+"-"+OS_NAME+"-"+ARCHITECTURE + DYNLIB_EXT;

    // Define directories
    String libraryDirectoryValue = System.getProperty("library.proscript.directory");
    // A directory named by the library.proscript.directory property is used as given and is not
    // created here; without the property, each call makes a new, uniquely named temp directory.
    File tempDirectoryName = (libraryDirectoryValue != null ? new File(libraryDirectoryValue) : createTemporaryDirectory());
    // Registered before the library files, so at exit it is deleted after them: deleteOnExit
    // removes entries in reverse order of registration, and a directory must be empty to be
    // deleted.
    tempDirectoryName.deleteOnExit();

    // Load native libraries (if needed)
    if (!SKIP_NATIVE) {
      File libFile = new File(tempDirectoryName + System.getProperty("file.separator") + proscriptJniName);
      // An existing file of that name is loaded as it is, without being copied again.
      if (!libFile.exists()) {
        // The output file is opened even when the resource is missing, so the catch below must
        // delete the empty file; otherwise the exists() check would load it on the next run.
        try (InputStream in = NativeLoader.class.getResourceAsStream(proscriptJniName);
             OutputStream out = new FileOutputStream(libFile)) {

          if (in == null) {
            throw new IOException("Unable to find embedded library file: " + proscriptJniName);
          }
          int readBytes;
          byte[] buffer = new byte[2048];

          while ((readBytes = in.read(buffer)) >= 0) {
            out.write(buffer, 0, readBytes);
          }
          // Only a fully copied file is scheduled for deletion at exit.
          libFile.deleteOnExit();
        } catch (IOException e) {
          libFile.delete();
          throw e;
        }
      }

      // System.load requires an absolute path, hence getAbsolutePath.
      System.load(libFile.getAbsolutePath());
    }

    // JNI bindings
    File jniLibFile = new File(tempDirectoryName + System.getProperty("file.separator") + proscriptJniBindingsName);
    // The bindings are loaded on every platform, always after the core library, using the same
    // extract-then-load steps.
    if (!jniLibFile.exists()) {
      try (InputStream in = NativeLoader.class.getResourceAsStream(proscriptJniBindingsName);
           OutputStream out = new FileOutputStream(jniLibFile)) {
        if (in == null) {
          throw new IOException("Unable to find embedded library file: " + proscriptJniBindingsName);
        }
        int readBytes;
        byte[] buffer = new byte[2048];

        while ((readBytes = in.read(buffer)) >= 0) {
          out.write(buffer, 0, readBytes);
        }
        jniLibFile.deleteOnExit();
      } catch (IOException e) {
        jniLibFile.delete();
        throw e;
      }
    }
    System.load(jniLibFile.getAbsolutePath());
  }

  // Private

  private static File createTemporaryDirectory() throws IOException {
    // createTempFile reserves a unique name in the default temp directory; deleting that file and
    // making a directory with the same name turns it into a fresh working directory.
    File tempFile = File.createTempFile("proscriptjni", Long.toString(System.currentTimeMillis()));

    if (!(tempFile.delete())) {
      throw new IOException("Couldn't create temporary file at: " + tempFile.getAbsolutePath());
    }

    if (!(tempFile.mkdir())) {
      throw new IOException("Couldn't create temporary directory at: " + tempFile.getAbsolutePath());
    }
    return tempFile;
  }

}

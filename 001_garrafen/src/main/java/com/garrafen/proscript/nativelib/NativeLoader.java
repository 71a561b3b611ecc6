package com.garrafen.proscript.nativelib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

public class NativeLoader {
    private final static Logger LOGGER = Logger.getLogger(NativeLoader.class.getName());

    private static String OS_NAME;
    private static String DYNLIB_EXT;
    private static String ARCHITECTURE;
    private static boolean SKIP_NATIVE;

    static {
        String s = System.getProperty("os.name").toLowerCase();

        if (s.contains("win")) {
            OS_NAME = "windows";
            DYNLIB_EXT = ".dll";
            SKIP_NATIVE = false;
        } else if (s.contains("mac")) {
            OS_NAME = "mac";
            DYNLIB_EXT = ".dylib";
            SKIP_NATIVE = true;
        } else if (s.contains("nux")) {
            OS_NAME = "linux";
            DYNLIB_EXT = ".so";
            SKIP_NATIVE = true;
        } else {
            OS_NAME = "unknown";
            DYNLIB_EXT = ".so";
            SKIP_NATIVE = true;
        }

        s = System.getProperty("os.arch").toLowerCase();

        if (s.contains("arm")) {
            ARCHITECTURE = "armhf";
        } else if (System.getProperty("os.arch").contains("64")) {
            ARCHITECTURE = "x64";
        } else {
            ARCHITECTURE = "x32";
        }
    }

    private static final String PROSCRIPT_NAME = "libscriptel-proscript";
    private static final String JNIBINDINGS_NAME = "libscriptel-proscript-jnibindings";

    public static void load() throws IOException {
        String nativeLibraryName = PROSCRIPT_NAME + "-" + OS_NAME + "-" + ARCHITECTURE + DYNLIB_EXT;
        String jniLibraryName = JNIBINDINGS_NAME + "-" + OS_NAME + "-" + ARCHITECTURE + DYNLIB_EXT;

        String tmpDirectory = System.getProperty("library.proscript.directory");

        File directory = tmpDirectory != null ? new File(tmpDirectory) : createTemporaryDirectory();

        directory.deleteOnExit();

        if (!SKIP_NATIVE) {
            File nativeLibraryFile = new File(directory + System.getProperty("file.separator") + nativeLibraryName);

            if (!nativeLibraryFile.exists()) {
                try (
                        InputStream reader = NativeLoader.class.getResourceAsStream(nativeLibraryName);
                        OutputStream writer = new FileOutputStream(nativeLibraryFile)) {
                    if (reader == null) {
                        throw new IOException("Unable to find embedded library file: " + nativeLibraryName);
                    }

                    byte[] buffer = new byte[2048];
                    int bytesRead;

                    while ((bytesRead = reader.read(buffer)) >= 0) {
                        writer.write(buffer, 0, bytesRead);
                    }

                    nativeLibraryFile.deleteOnExit();
                }
            }

            System.load(nativeLibraryFile.getAbsolutePath());
        }

        File jniLibraryFile = new File(directory + System.getProperty("file.separator") + jniLibraryName);

        if (!jniLibraryFile.exists()) {
            try (InputStream reader = NativeLoader.class.getResourceAsStream(jniLibraryName); OutputStream writer = new FileOutputStream(jniLibraryFile)) {
                if (reader == null) {
                    throw new IOException("Unable to find embedded library file: " + jniLibraryName);
                }

                byte[] buffer = new byte[2048];
                int bytesRead;

                while ((bytesRead = reader.read(buffer)) >= 0) {
                    writer.write(buffer, 0, bytesRead);
                }

                jniLibraryFile.deleteOnExit();
            }
        }

        System.load(jniLibraryFile.getAbsolutePath());
    }

    private static File createTemporaryDirectory() throws IOException {
        final File temp = File.createTempFile("proscriptjni", Long.toString(System.currentTimeMillis()));

        if (!(temp.delete())) {
            throw new IOException("Couldn't create temporary file at: " + temp.getAbsolutePath());
        }

        if (!temp.mkdir()) {
            throw new IOException("Couldn't create temporary directory at: " + temp.getAbsolutePath());
        }

        return temp;
    }
}

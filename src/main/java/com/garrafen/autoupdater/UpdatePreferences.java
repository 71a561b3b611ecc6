package com.garrafen.autoupdater;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class for storing the update preferences.
 */
public class UpdatePreferences {

    /** The logger class */
    private static final Logger LOGGER = Logger.getLogger(UpdatePreferences.class.getName());
    /** The properties */
    private static final Properties PREFERENCES = new Properties();
    /** The preferences file */
    private static final File PREFERENCES_FILE = getDefaultPreferencesFile();

    // Load the preferences file
    static {
        // Depends on field order: LOGGER and PREFERENCES_FILE are declared above, so they are set
        // before this block runs.
        InputStream in = null;
        try {
            // A null file means it could not be created; preferences then start empty and only a
            // warning is logged.
            if (PREFERENCES_FILE == null) {
                throw new IOException("No preferences file available.");
            }
            in = new BufferedInputStream(new FileInputStream(PREFERENCES_FILE));
            PREFERENCES.load(in);
        } catch (IOException ioe) {
            LOGGER.log(Level.WARNING, "Unable to load preferences file.", ioe);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    // Can't happen
                }
            }
        }
    }

    /**
     * Get the value of a preference
     *
     * @param property The property name
     * @return Returns the value
     */
    public static String getProperty(final String property) {
        // Returns null when the property was never set or the file could not be read.
        return PREFERENCES.getProperty(property);
    }

    /**
     * Store a name-value pair to the preferences
     *
     * @param property The preference name
     * @param value The preference value
     */
    public static void setProperty(final String property, final String value) {
        // Every change rewrites the whole file at once; if the write fails, the new value is still
        // kept in memory.
        PREFERENCES.setProperty(property, value);
        writePreferences();
    }

    /**
     * Writes the properties to disk.
     */
    private static void writePreferences() {
        OutputStream out = null;
        try {
            if (PREFERENCES_FILE == null) {
                throw new IOException("No preferences file available.");
            }
            // Opening the stream truncates the file, and store() then writes every property again.
            out = new BufferedOutputStream(new FileOutputStream(PREFERENCES_FILE));
            // Even with an empty comment, store() writes a bare '#' line followed by a timestamp
            // line.
            PREFERENCES.store(out, "");
        } catch (IOException ioe) {
            LOGGER.log(Level.WARNING, "Unable to save preferences file.", ioe);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    // Can't happen
                }
            }
        }
    }

    /**
     * Identifies the default preferences file.  This is the autoupdate.properties
     * file found in the default directory returned by
     * {@link #getPreferencesDirectory()}.
     *
     * @return Returns the prefernces file.
     */
    private static File getDefaultPreferencesFile() {
        File prefsDirectory = getPreferencesDirectory();
        // The file is created here when missing; if the directory could not be made, createNewFile
        // throws and null is returned.
        File file = new File(prefsDirectory.getAbsolutePath() + "/autoupdate.properties");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException ioe) {
                LOGGER.log(Level.WARNING, "Problem identifying the default preferences directory: ", ioe);
                return null;
            }
        }
        return file;
    }

    /**
     * Identifies and returns the default preferences directory.  This method
     * determines how to set up a preferences directory as follows:</br>
     * </br>
     * - If the system is Windows and has the "APPDATA" environment variable set,
     * then use %APPDATA%\Scriptel </b>
     * - If the system is Windows without the "APPDATA" environment variable set,
     * then use ${user.home}\Scriptel </b>
     * - If the system is not Windows, use ${user.home}/.garrafen </b>
     * </br>
     * Note that if directory does not exist, it will be created
     * automatically.
     *
     * @return Returns the preferences directory
     */
    private static File getPreferencesDirectory() {
        File sDir = null;
        // Windows
        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            String appData = System.getenv("APPDATA");
            if (appData != null) {
                File appdataDir = new File(appData);
                // The folder names in the code differ from the class comment; the code is what
                // decides the paths.
                sDir = new File(appdataDir.getAbsolutePath() + "/Garrafen");
            } else {
                File userDir = new File(System.getProperty("user.home"));
                sDir = new File(userDir.getAbsolutePath() + "/Garrafen");

            }
        // Non-windows
        } else {
            File userDir = new File(System.getProperty("user.home"));
            sDir = new File(userDir.getAbsolutePath() + "/.garrafen");
        }
        if (!sDir.exists()) {
            // mkdir creates only the last level, so the parent must already exist; a failed mkdir
            // shows up later as the file creation error.
            sDir.mkdir();
        }
        return sDir;
    }
    
}

/*
 * Builds, once when the class loads, a sorted list of exporter instances named in the
 * signandsave.properties resource next to this class. Each entry of the comma-separated
 * exporters.classes value is appended to exporters.classprefix, then loaded, cast to Exporter and
 * created through its public no-argument constructor. getExporters returns this same shared list,
 * not a copy.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.exporters.Exporter;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper that loads and manages known exporters.
 *
 */
public final class ExporterLoader {
    private static final Logger LOGGER = Logger.getLogger(ExporterLoader.class.getName());
    private static final List<Exporter> EXPORTERS = new ArrayList<>();

    static {
        try (InputStream is = ExporterLoader.class.getResourceAsStream("signandsave.properties")) {
            Properties exporterProperties = new Properties();
            exporterProperties.load(is);
            String prefix = exporterProperties.getProperty("exporters.classprefix");
            // The split does not trim, so "A, B" yields " B" with a leading space, and
            // Class.forName then fails for that entry.
            String[] classNames = exporterProperties.getProperty("exporters.classes").split(",");
            for (String className : classNames) {
                try {
                    Class theClass = Class.forName(prefix + className).asSubclass(Exporter.class);
                    EXPORTERS.add((Exporter) theClass.getConstructor().newInstance());
                    //Looks like the exporter was loaded.
                } catch (ClassNotFoundException | InstantiationException | IllegalAccessException |
                        NoSuchMethodException | InvocationTargetException ex) {
                    // A class that fails to load or construct is logged with its full name and
                    // skipped, and the remaining classes still load.
                    MessageFormat mf = new MessageFormat(SignAndSaveManager.getMsgs().getString("signandsave.errors.exporter"), SignAndSaveManager.getLocale());
                    LOGGER.log(Level.WARNING, mf.format(new Object[]{prefix + className}), ex);
                }
            }
            Collections.sort(EXPORTERS);
        } catch (IOException e) {
            // If reading the resource fails, nothing is added and the list stays empty.
            LOGGER.log(Level.SEVERE, SignAndSaveManager.getMsgs().getString("signandsave.errors.exporterinfo"), e);
        }
    }

    private ExporterLoader() {
    }

    /**
     * Returns a list containing the loaded exporters.
     *
     * @return Sorted list of the loaded exporters.
     */
    public static List<Exporter> getExporters() {
        return EXPORTERS;
    }
}

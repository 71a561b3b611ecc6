package com.garrafen.signandsave;

import com.garrafen.signandsave.exporters.Exporter;
import com.garrafen.signandsave.exporters.PNGExporter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import joptsimple.OptionSet;

public class RuntimeOptions {

  /** A reference to a Logger object for the class. */
  private static final Logger LOGGER =
          Logger.getLogger(RuntimeOptions.class.getName());

  /** Whether or not to run in plugin mode. */
  private static boolean pluginMode = false;

  /** Whether or not to write resultant files to stdout. */
  private static boolean stdoutMode = false;

  /** The file to which the signature should be output. */
  private static File outputFile;

  /** Whether or not the no-GUI mode should be activated. */
  private static boolean noGUI;

  /** The exporter that should be used. */
  private static Exporter exporter = new PNGExporter();

  /** The color of the signature. */
  private static ColorWrapper foregroundColor = new ColorWrapper("Black,#000000ff");

  /** The background color of the signature. */
  private static ColorWrapper backgroundColor = new ColorWrapper("White,#ffffffff");

  /** The color to use for text. */
  private static ColorWrapper textColor = new ColorWrapper("Gray,#808080ff");

  /** Whether or not the background should be transparent. */
  private static boolean transparentBackground = true;

  /** The level of zoom to use. */
  private static int zoom;
  private static boolean zoomLocked = false;

  /** Whether or not to disable aspect ratio settings */
  private static boolean disableAspect = false;

  /** The maximum dimension of the signature. */
  private static int maxDimension = -1;

  /** The line thickness that should be used. */
  private static int lineThickness = 3;
  private static boolean lineThicknessLocked = false;

  /** Whether or not to hide the "Show Settings" checkbox. */
  private static boolean hideHideOptions = false;

  /** Whether or not the settings are hidden. */
  private static boolean hideOptions = false;

  /** Whether or not to hide the "Show Buttons" checkbox. */
  private static boolean hideHideButtons = false;

  /** Whether or not the buttons are hidden. */
  private static boolean hideButtons = false;

  /** Whether or not to lock the colors. */
  private static boolean lockColors = false;

  /** The style of pen that should be used to render. */
  private static String penStyle = "com.garrafen.signandsave.renderers.Plain";
  private static boolean penStyleLocked = false;

  /**
   * Gets annotation.
   *
   * @return the annotation to display with the signature
   */
  public static String getAnnotation() {
    return annotation;
  }

  /**
   * Sets annotation.
   *
   * @param s
   *          the new annotation to display with the signature
   */
  public static void setAnnotation(String s) {
    annotation = s != null ? s : "";
  }

  /** The annotation to apply to the signature if it's wide enough. */
  private static String annotation = "Signed using Garrafen";

  /** Whether or not the annotation field should be hidden. */
  private static boolean annotationsHidden = false;

  /** Whether or not a timestamp should be applied. */
  private static boolean timestamp = true;

  /** Whether or not the timestamp was set on the command line. */
  private static boolean timestampHidden = false;

  /** Whether or not to ask the user to apply a pre-set annotation. */
  private static boolean askUse = false;

  /** Whether or not the crop field should be hidden. */
  private static boolean cropHidden = false;

  /** Whether or not signature rendering should include a crop. */
  private static boolean crop = false;

  /** Whether or not the smooth field should be hidden. */
  private static boolean smoothHidden = false;

  /** Whether or not signature rendering should include a smooth. */
  private static boolean smooth = true;

  /** Whether or not the autosave field should be hidden. */
  private static boolean autoSaveHidden = false;

  /** Whether to save signatures automatically. */
  private static boolean autoSave = false;

  /** Whether or not the always on top field should be hidden. */
  private static boolean alwaysOnTopHidden = false;

  /** Whether to keep the options window always on top. */
  private static boolean alwaysOnTop = false;

  /** Whether or not the device buttons field should be hidden. */
  private static boolean useDeviceButtonsHidden = false;

  /** Whether the use of device buttons should be enabled. */
  private static boolean useDeviceButtons = true;

  /** Whether or not to suppress a popup when the device is disconnected */
  private static boolean suppressDeviceDisconnect = false;

  /** is the "suppress disconnect" menu bar item visible? */
  private static boolean suppressDeviceDisconnectHidden = false;


  /** The pattern for autosaved files. */
  private static String autoSavePattern = "signature-${seq}-${date}-${time}";

  /** The path to autosave to. */
  private static File autoSavePath;

  /** The exporter to use for autosaved files. */
  private static Exporter autoSaveExporter = new PNGExporter();

  /** The preferences file to use. */
  private static File preferencesFile;

  /** Whether to skip loading preferences. */
  private static boolean preferencesSkipped = false;

  /** The current autosave sequence number. */
  private static int autoSaveSeq = 1;

  /** The initial exporter. */
  private static Exporter initialExporter;

  /** The initial output file. */
  private static File initialOutputFile;

  /** The aspect ratio used to constrain the signature */
  private static Double aspectRatio = null;

  /**
   * Instantiates a new Runtime options.
   *
   * @throws IllegalStateException
   *           the illegal state exception
   */
  private RuntimeOptions() {
    throw new IllegalStateException("Utility class");
  }

  static {
    zoom = 250;

    // Initialize to user's home directory
    outputFile = new File(System.getProperty("user.home"));
    autoSavePath = new File(System.getProperty("user.home"));
    
    // Reset the suppress disconnect options
    setSuppressDeviceDisconnectHidden(false);
    setSuppressDeviceDisconnect(false);

    // Get the preferences file to use
    preferencesFile = getDefaultPreferencesFile();
  }

  /**
   * Gets description.
   *
   * @return the description
   */
  public static String getDescription() {
    StringBuilder rv = new StringBuilder();

    rv.append("Sign and Save Runtime Options:\n");

    rv.append("  Default Options --\n");
    rv.append("               Plugin Mode: ").append(pluginMode).append('\n');
    rv.append("          Default Exporter: ").append(exporter).append('\n');
    rv.append("              Default File: ").append(outputFile).append('\n');

    rv.append("  Signature Options --\n");
    rv.append("                Text Color: ").append(textColor.getPrefValue()).append('\n');
    rv.append("          Foreground Color: ").append(foregroundColor.getPrefValue()).append('\n');
    rv.append("          Background Color: ").append(backgroundColor.getPrefValue()).append('\n');
    rv.append("            Transparent BG: ").append(transparentBackground).append('\n');
    rv.append("                      Zoom: ").append(zoom).append('\n');
    rv.append("               Zoom Locked: ").append(zoomLocked).append('\n');
    rv.append("             Max Dimension: ").append(maxDimension).append('\n');
    rv.append("            Line Thickness: ").append(lineThickness).append('\n');
    rv.append("     Line Thickness Locked: ").append(lineThicknessLocked).append('\n');

    rv.append("  Menu Options --\n");
    rv.append("      Hide 'Show Settings': ").append(hideHideOptions).append('\n');
    rv.append("             Show Settings: ").append(!hideOptions).append('\n');
    rv.append("       Hide 'Show Buttons': ").append(hideHideButtons).append('\n');
    rv.append("              Show Buttons: ").append(!hideButtons).append('\n');
    rv.append("               Lock Colors: ").append(lockColors).append('\n');
    rv.append("                 Pen Style: ").append(penStyle).append('\n');
    rv.append("          Pen Style Locked: ").append(penStyleLocked).append('\n');
    rv.append("                Annotation: ").append(annotation).append('\n');
    rv.append("     Ask To Use Annotation: ").append(askUse).append('\n');
    rv.append("                 Timestamp: ").append(timestamp).append('\n');
    rv.append("                 Hide Crop: ").append(cropHidden).append('\n');
    rv.append("                      Crop: ").append(crop).append('\n');
    rv.append("               Hide Smooth: ").append(smoothHidden).append('\n');
    rv.append("                    Smooth: ").append(smooth).append('\n');
    rv.append("        Hide Always on Top: ").append(alwaysOnTopHidden).append('\n');
    rv.append("             Always on Top: ").append(alwaysOnTop).append('\n');
    rv.append(" Hide 'Use Device Buttons': ").append(useDeviceButtonsHidden).append('\n');
    rv.append("        Use Device Buttons: ").append(useDeviceButtons).append('\n');
    rv.append("Hide 'Suppress Disconnect': ").append(isSuppressDeviceDisconnectHidden()).append('\n');
    rv.append("       Suppress Disconnect: ").append(isSuppressDeviceDisconnect()).append('\n');

    rv.append("  AutoSave Options --\n");
    rv.append("              Hide AutoSave:").append(autoSaveHidden).append('\n');
    rv.append("          AutoSave Enabled: ").append(autoSave).append('\n');
    rv.append("             AutoSave Path: ").append(autoSavePath).append('\n');
    rv.append("          AutoSave Pattern: ").append(autoSavePattern).append('\n');
    rv.append("         AutoSave Exporter: ").append(autoSaveExporter).append('\n');
    rv.append("          AutoSave Seq Num: ").append(autoSaveSeq).append('\n');

    rv.append("  Preferences Options --\n");
    rv.append("          Preferences File: ").append(preferencesFile).append('\n');
    rv.append("          Skip Preferences: ").append(preferencesSkipped).append('\n');
    rv.append("          No GUI Displayed: ").append(noGUI).append('\n');
    rv.append("                DPI set to: ").append(dPI).append('\n');

    return rv.toString();
  }

  /**
   * Parses the command line and reconfigures the runtime options
   * based on what was created.
   *
   * @param options the option information
   */
  static void parseCommandLine(final OptionSet options) {
    // Check for plugin mode or stdout print mode
    if (options.has("plugin")) {
      pluginMode = true;
    }

    if (options.has("stdout")) {
      setStdoutMode();
    }

    if (stdoutMode && !pluginMode) {
      LOGGER.log(Level.WARNING,
              SignAndSaveManager.getMsgs().getString("signandsave.errors.stdout"));
      // Exit the application with a non-zero exit code indicating an error.
      System.exit(1);
    }

    // Load the file option
    outputFile = options.has("output-file") ? (File)options.valueOf("output-file") : outputFile;

    // Get the exporter and aspect ratio option values, respectively from the
    // command-line arguments. Set the global exporter, or if no exporter is
    // provided or recognized, throw an exception.
    exporter = options.has("exporter") ? (Exporter)options.valueOf("exporter") : exporter;
    aspectRatio = options.has("aspect-ratio") ? (Double)options.valueOf("aspect-ratio") : aspectRatio;

    if (exporter == null) {
      throw new IllegalArgumentException("Unknown exporter.");
    }

    // Load command-line modified colors
    foregroundColor = options.has("fg-color") ? (ColorWrapper)options.valueOf("fg-color") : foregroundColor;
    backgroundColor = options.has("bg-color") ? (ColorWrapper)options.valueOf("bg-color") : backgroundColor;
    textColor = options.has("txt-color") ? (ColorWrapper)options.valueOf("txt-color") : textColor;

    // Load transparency flag
    transparentBackground = options.has("bg-trans") || transparentBackground;

    // Set transparency flag off if a background color was given on the command line
    if (options.has("bg-color") && !options.has("bg-trans")) {
      transparentBackground = false;
    }

    // Load zoom flag
    if (options.has("zoom")) {
      zoomLocked = true;
      zoom = (Integer)options.valueOf("zoom");
    }

    // Load max dimension and zooom flag
    if (options.has("max-dimension")) {
      maxDimension = (Integer)options.valueOf("max-dimension");
      zoomLocked = true;
    }

    // Load line thickness flag
    if (options.has("line-thickness")) {
      lineThickness = (Integer)options.valueOf("line-thickness");
      lineThicknessLocked = true;
    }

    // Enable Hide Options
    if (options.has("hide-options")) {
      hideOptions = true;
      hideHideOptions = true;
    }

    // Enable Hide Buttons
    if (options.has("hide-buttons")) {
      hideButtons = true;
      hideHideButtons = true;
    }

    // Lock the colors
    lockColors = options.has("lock-colors");

    // Set the Pen Style, even if set from prefs
    if (options.has("pen-style")) {
      penStyle = "com.garrafen.signandsave.renderers." + options.valueOf("pen-style");
      penStyleLocked = true;
    }


    // Set the annotation
    if (options.has("annotation")) {
      annotation = (String)options.valueOf("annotation");
      annotationsHidden = true;
      askUse = false;
    }

    // Set the timestamp option
    if (options.has("timestamp")) {
      timestamp = ((OnOffArgType)options.valueOf("timestamp")).isOn();
      timestampHidden = true;
    }

    // Set the askuse option
    if (options.has("askuse")) {
      askUse = ((OnOffArgType)options.valueOf("askuse")).isOn();
      if (askUse) {
        annotation = "";
      }
      annotationsHidden = true;
    }

    // Hide/Set the crop option
    if (options.has("crop")) {
      crop = ((OnOffArgType)options.valueOf("crop")).isOn();
      cropHidden = true;
    }

    // Hide/Set the smooth option
    if (options.has("smooth")) {
      smooth = ((OnOffArgType)options.valueOf("smooth")).isOn();
      smoothHidden = true;
    }

    // Hide/Set the always on top option
    if (options.has("ontop")) {
      alwaysOnTop = ((OnOffArgType)options.valueOf("ontop")).isOn();
      alwaysOnTopHidden = true;
    }

    // Set the autosave option and hide the autosave group of options
    if (options.has("autosave")) {
      autoSave = ((OnOffArgType)options.valueOf("autosave")).isOn();
      autoSaveHidden = true;
    }

    // Set the use devide buttons option
    if (options.has("dev-btns")) {
      useDeviceButtons = ((OnOffArgType)options.valueOf("dev-btns")).isOn();
      useDeviceButtonsHidden = true;
    }

    // Set the suppress device disconnect option
    if (options.has("suppress-disconnect")) {
      setSuppressDeviceDisconnect(((OnOffArgType)options.valueOf("suppress-disconnect")).isOn());
      setSuppressDeviceDisconnectHidden(true);
    }

    // Set the no GUI mode
    if (options.has("no-gui")) {
      noGUI = true;
    }
    // Set the DPI setting
    if (options.has("dpi")) {
      dPI = (Integer)options.valueOf("dpi");
    }

    // If an autosave pattern was provided, save it
    autoSavePattern = options.has("autosave-pattern") ? (String)options.valueOf("autosave-pattern") : autoSavePattern;

    // If an autosave path was provided, save it
    autoSavePath = options.has("autosave-path") ? (File)options.valueOf("autosave-path") : autoSavePath;

    // If an autosave-exporter was provided, save it
    autoSaveExporter = options.has("autosave-exporter") ?
            (Exporter)options.valueOf("autosave-exporter") : autoSaveExporter;

    // If an autosave sequence number was provided, save it
    autoSaveSeq = options.has("autosave-seq-num")
            ? (Integer)options.valueOf("autosave-seq-num") : autoSaveSeq;

    // Load the preferences file from the command line or use the default
    preferencesFile = options.has("preferences-file") ?
            (File)options.valueOf("preferences-file") : preferencesFile;
    preferencesSkipped = options.has("skip-preferences");
  }

  /**
   * Load properties.
   *
   * @param f
   *          the file from which the properties should be loaded
   */
  static void loadProperties(final File f) {
    if (!preferencesSkipped) {
      // Load the preferences file
      try (
          InputStream istream = new BufferedInputStream(
              new FileInputStream(f))) {
        LOGGER.log(Level.INFO, "Loading properties from {0}", f);
        Properties props = new Properties();
        props.load(istream);
        loadProperties(props);
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, "Unable to load preferences from " + f + ": ", e);
      }
    } else {
      LOGGER.info("Skipping loading properties because of flag.");
    }
  }

  /**
   * Load properties.
   */
  static void loadProperties() {
    loadProperties(preferencesFile);
  }

  /**
   * Save properties.
   */
  static void saveProperties() {
    if (!preferencesSkipped) {
      // Save the preferences file
      try (
          OutputStream ostream = new BufferedOutputStream(
                  new FileOutputStream(preferencesFile))) {
        LOGGER.log(Level.INFO, "Saving properties to {0}", preferencesFile);
        Properties props = new Properties();

        props.setProperty("garrafen.signandsave.foregroundcolor",
            foregroundColor.getPrefValue());
        props.setProperty("garrafen.signandsave.textcolor",
            textColor.getPrefValue());

        props.setProperty("garrafen.signandsave.autosave.enable",
            autoSave ? "true" : "false");
        props.setProperty("garrafen.signandsave.showsettings",
            !hideOptions ? "true" : "false");
        props.setProperty("garrafen.signandsave.autosave.filetype",
                autoSaveExporter.getClass().getName());
        props.setProperty("garrafen.signandsave.linethickness",
            Integer.toString(lineThickness));
        props.setProperty("garrafen.signandsave.smoothsignature", smooth ? "true" : "false");
        props.setProperty("garrafen.signandsave.enabledevicebuttons", useDeviceButtons ? "true" : "false");
        props.setProperty("garrafen.signandsave.suppressdevicedisconnect", isSuppressDeviceDisconnect() ? "true" : "false");
        props.setProperty("garrafen.signandsave.showbuttons",
            !hideButtons ? "true" : "false");
        props.setProperty("garrafen.signandsave.showtimestamp",
            timestamp ? "true" : "false");
        props.setProperty("garrafen.signandsave.askuse",
                askUse ? "true" : "false");
        props.setProperty("garrafen.signandsave.zoom", Integer.toString(zoom));
        props.setProperty("garrafen.signandsave.backgroundcolor",
            backgroundColor.getPrefValue());
        props.setProperty("garrafen.signandsave.autosave.lastseq",
            "" + autoSaveSeq);
        props.setProperty("garrafen.signandsave.cropsignature",
                crop ? "true" : "false");
        props.setProperty("garrafen.signandsave.autosave.filename",
            autoSavePattern);
        props.setProperty("garrafen.signandsave.alwaysontop",
                alwaysOnTop ? "true" : "false");
        props.setProperty("garrafen.signandsave.style",
            penStyle);
        props.setProperty("garrafen.signandsave.annotation",
                annotation);
        props.setProperty("garrafen.signandsave.autosave.savefolder",
                autoSavePath.getAbsolutePath());
        props.setProperty("garrafen.signandsave.transparent",
            transparentBackground ? "true" : "false");
        props.setProperty("garrafen.signandsave.disableaspect",
                disableAspect ? "true" : "false");

        if (pluginMode) {
          props.setProperty("garrafen.signandsave.lastsavefilename",
              initialOutputFile.getName());

          if (initialExporter != null) {
            props.setProperty("garrafen.signandsave.lastsaveexporter",
                    initialExporter.getClass().getName());
          }
        } else {
          if (outputFile != null) {
            props.setProperty("garrafen.signandsave.lastsavefilename",
                outputFile.getName());
            props.setProperty("garrafen.signandsave.lastsavefolder",
                outputFile.getParentFile().getAbsolutePath());
          }

          props.setProperty("garrafen.signandsave.lastsaveexporter",
              exporter.getClass().getName());
        }

        try {
          // Save the path
          props.setProperty("garrafen.signandsave.path",
              URLDecoder.decode(SignAndSaveManager.class.getProtectionDomain().getCodeSource().getLocation().getPath(),
                  "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          LOGGER.log(Level.WARNING, "Unable to produce path to this executable.", e);
        }

        props.store(ostream, null);
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, "Unable to save preferences to " + preferencesFile + ": ", e);
      }
    }
  }

  /**
   * Load properties.
   *
   * @param props
   *          the properties
   */
  private static void loadProperties(final Properties props) {
    outputFile = props.getProperty("garrafen.signandsave.lastsavefolder") != null &&
            props.getProperty("garrafen.signandsave.lastsavefilename") != null ?
        new File(props.getProperty("garrafen.signandsave.lastsavefolder") +
            System.getProperty("file.separator") +
            props.getProperty("garrafen.signandsave.lastsavefilename")) : outputFile;
    foregroundColor = props.getProperty("garrafen.signandsave.foregroundcolor") != null ?
        new ColorWrapper(props.getProperty("garrafen.signandsave.foregroundcolor")) : foregroundColor;
    textColor = props.getProperty("garrafen.signandsave.textcolor") != null ?
        new ColorWrapper(props.getProperty("garrafen.signandsave.textcolor")) : textColor;
    backgroundColor = props.getProperty("garrafen.signandsave.backgroundcolor") != null ?
        new ColorWrapper(props.getProperty("garrafen.signandsave.backgroundcolor")) : backgroundColor;
    transparentBackground = props.getProperty("garrafen.signandsave.transparent") != null ?
        "true".equals(props.getProperty("garrafen.signandsave.transparent")) : transparentBackground;
    zoom = props.getProperty("garrafen.signandsave.zoom") != null ?
        Integer.parseInt(props.getProperty("garrafen.signandsave.zoom")) :
        zoom;
    lineThickness = props.getProperty("garrafen.signandsave.linethickness") != null ?
        Integer.parseInt(props.getProperty("garrafen.signandsave.linethickness")) :
        lineThickness;
    hideOptions = props.getProperty("garrafen.signandsave.showsettings") != null ?
        !"true".equals(props.getProperty("garrafen.signandsave.showsettings")) :
        hideOptions;
    hideButtons = props.getProperty("garrafen.signandsave.showbuttons") != null ?
        !"true".equals(props.getProperty("garrafen.signandsave.showbuttons")) :
        hideButtons;
    timestamp = props.getProperty("garrafen.signandsave.showtimestamp") != null ?
        "true".equals(props.getProperty("garrafen.signandsave.showtimestamp")) :
        timestamp;
    askUse = props.getProperty("garrafen.signandsave.askuse") != null ?
            "true".equals(props.getProperty("garrafen.signandsave.askuse")) :
            askUse;
    crop = props.getProperty("garrafen.signandsave.cropsignature") != null ?
            "true".equals(props.getProperty("garrafen.signandsave.cropsignature")) :
            crop;
    smooth = props.getProperty("garrafen.signandsave.smoothsignature") != null ?
            "true".equals(props.getProperty("garrafen.signandsave.smoothsignature")) :
            smooth;
    alwaysOnTop = props.getProperty("garrafen.signandsave.alwaysontop") != null ?
            "true".equals(props.getProperty("garrafen.signandsave.alwaysontop")) :
            alwaysOnTop;
    autoSave = props.getProperty("garrafen.signandsave.autosave.enable") != null ?
            "true".equals(props.getProperty("garrafen.signandsave.autosave.enable")) :
            autoSave;
    autoSavePath = props.getProperty("garrafen.signandsave.autosave.savefolder") != null ?
            new File(props.getProperty("garrafen.signandsave.autosave.savefolder")) : autoSavePath;
    autoSavePattern = props.getProperty("garrafen.signandsave.autosave.filename") != null ?
            props.getProperty("garrafen.signandsave.autosave.filename") : autoSavePattern;
    useDeviceButtons = props.getProperty("garrafen.signandsave.enabledevicebuttons") != null ?
            "true".equals(props.getProperty("garrafen.signandsave.enabledevicebuttons")) :
            useDeviceButtons;
    setSuppressDeviceDisconnect(props.getProperty("garrafen.signandsave.suppressdevicedisconnect") != null ?
            "true".equals(props.getProperty("garrafen.signandsave.suppressdevicedisconnect")) :
            isSuppressDeviceDisconnect());
    penStyle = props.getProperty("garrafen.signandsave.style") != null ?
            props.getProperty("garrafen.signandsave.style") : penStyle;
    annotation = props.getProperty("garrafen.signandsave.annotation") != null ?
            props.getProperty("garrafen.signandsave.annotation") : annotation;
    disableAspect = props.getProperty("garrafen.signandsave.disableaspect") != null ?
                "true".equals(props.getProperty("garrafen.signandsave.disableaspect")) :
            disableAspect;

    // Make sure the exporter option can handle a null value
    String exporterClassName = props.getProperty("garrafen.signandsave.lastsaveexporter");

    if (exporterClassName != null) {
      Exporter e = Exporter.valueOf(exporterClassName);

      if (e != null) {
        exporter = e;
      }
    }

    // Make sure the exporter option can handle a null value
    String autoSaveExporterClassName = props.getProperty(
            "garrafen.signandsave.autosave.filetype");

    if (autoSaveExporterClassName != null) {
      Exporter e = Exporter.valueOf(autoSaveExporterClassName);

      if (e != null) {
        autoSaveExporter = e;
      }
    }

    initialExporter = exporter;
    initialOutputFile = outputFile;
  }

  /**
   * Gets default preferences file.
   *
   * @return default preferences file to use or null if one could not be found
   */
  private static File getDefaultPreferencesFile() {
    File rv = new File(getPreferencesDirectory().getAbsolutePath() +
        "/signandsave.properties");

    if (!rv.exists()) {
      try {
        if (rv.createNewFile()) {
          return rv;
        } else {
          return null;
        }
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, "Problem identifying the default preferences directory: ", e);
        return null;
      }
    }

    return rv;
  }

  /**
   * Gets preferences directory.
   *
   * @return directory of preferences for the current OS and user
   */
  private static File getPreferencesDirectory() {
    File rv;

    if (System.getProperty("os.name").toLowerCase().contains("win")) {
      String pathFromEnv = System.getenv("APPDATA");

      if (pathFromEnv != null) {
        File rootPath = new File(pathFromEnv);
        rv = new File(rootPath.getAbsolutePath() + "/Garrafen");
      } else {
        File rootPath = new File(System.getProperty("user.home"));
        rv = new File(rootPath.getAbsolutePath() + "/Garrafen");
      }
    } else {
      File rootPath = new File(System.getProperty("user.home"));
      rv = new File(rootPath.getAbsolutePath() + "/.garrafen");
    }

    if (!rv.exists()) {
      if (!rv.mkdir()) {
        LOGGER.log(Level.WARNING, "Unable to create preferences directory: {0}", rv.getAbsolutePath());
      }
    }

    return rv;
  }

  /**
   * Is plugin mode boolean.
   *
   * @return the boolean
   */
  static boolean isPluginMode() {
    return pluginMode;
  }

  /**
   * Is stdout mode boolean.
   *
   * @return whether or not we're writing the resultant files to stdout
   */
  static boolean isStdoutMode() {
    return stdoutMode;
  }

  /**
   * Set the stdout mode flag.
   */
  private static void setStdoutMode() {
    RuntimeOptions.stdoutMode = true;
  }

  /**
   * Gets output file.
   *
   * @return the output file
   */
  static File getOutputFile() {
    return outputFile;
  }

  /**
   * Sets output file.
   *
   * @param outputFile
   *          the output file
   */
  static void setOutputFile(final File outputFile) {
    RuntimeOptions.outputFile = outputFile;
  }

  /**
   * Gets exporter.
   *
   * @return the exporter
   */
  public static Exporter getExporter() {
    return exporter;
  }

  /**
   * Sets exporter.
   *
   * @param exporter
   *          the exporter
   */
  public static void setExporter(final Exporter exporter) {
    RuntimeOptions.exporter = exporter;
  }

  /**
   * Gets foreground color.
   *
   * @return the foreground color
   */
  static ColorWrapper getForegroundColor() {
    return foregroundColor;
  }

  /**
   * Sets foreground color.
   *
   * @param foregroundColor
   *          the foreground color
   */
  static void setForegroundColor(final ColorWrapper foregroundColor) {
    RuntimeOptions.foregroundColor = foregroundColor;
  }

  /**
   * Gets text color.
   *
   * @return the text color
   */
  static ColorWrapper getTextColor() {
    return textColor;
  }

  /**
   * Sets text color.
   *
   * @param textColor
   *          the text color
   */
  static void setTextColor(final ColorWrapper textColor) {
    RuntimeOptions.textColor = textColor;
  }

  /**
   * Gets background color.
   *
   * @return the background color
   */
  static ColorWrapper getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Sets background color.
   *
   * @param backgroundColor
   *          the background color
   */
  static void setBackgroundColor(final ColorWrapper backgroundColor) {
    RuntimeOptions.backgroundColor = backgroundColor;
  }

  /**
   * Is transparent background boolean.
   *
   * @return the boolean
   */
  static boolean isTransparentBackground() {
    return transparentBackground;
  }

  /**
   * Sets transparent background.
   *
   * @param transparentBackground
   *          the transparent background
   */
  static void setTransparentBackground(final boolean transparentBackground) {
    RuntimeOptions.transparentBackground = transparentBackground;
  }

  /**
   * Gets zoom.
   *
   * @return the zoom
   */
  public static int getZoom() { return zoom; }


  /**
   * Sets zoom.
   *
   * @param  zoom the zoom
   */
  public static void setZoom(int zoom) { RuntimeOptions.zoom = zoom; }

  /**
   * Gets max dimension.
   *
   * @return the max dimension
   */
  static int getMaxDimension() {
    return maxDimension;
  }

  /**
   * Gets line thickness.
   *
   * @return the line thickness
   */
  static int getLineThickness() {
    return lineThickness;
  }

  /**
   * Sets line thickness.
   *
   * @param lineThickness
   *          the line thickness
   */
  static void setLineThickness(final int lineThickness) {
    RuntimeOptions.lineThickness = lineThickness;
  }

  /**
   * Is hide hide options boolean.
   *
   * @return the boolean
   */
  static boolean isHideHideOptions() {
    return hideHideOptions;
  }

  /**
   * Is hide options boolean.
   *
   * @return the boolean
   */
  static boolean isHideOptions() {
    return hideOptions;
  }

  /**
   * Sets hide options.
   *
   * @param hideOptions
   *          the hide options
   */
  static void setHideOptions(final boolean hideOptions) {
    RuntimeOptions.hideOptions = hideOptions;
  }

  /**
   * Is hide hide buttons boolean.
   *
   * @return the boolean
   */
  static boolean isHideHideButtons() {
    return hideHideButtons;
  }

  /**
   * Is hide buttons boolean.
   *
   * @return the boolean
   */
  static boolean isHideButtons() {
    return hideButtons;
  }

  /**
   * Sets hide buttons.
   *
   * @param hideButtons
   *          the hide buttons
   */
  static void setHideButtons(final boolean hideButtons) {
    RuntimeOptions.hideButtons = hideButtons;
  }

  /**
   * Is lock colors boolean.
   *
   * @return the boolean
   */
  static boolean isLockColors() {
    return lockColors;
  }

  /**
   * Gets pen style.
   *
   * @return the pen style
   */
  static String getPenStyle() {
    return penStyle;
  }

  /**
   * Sets pen style.
   *
   * @param penStyle
   *          the pen style
   */
  static void setPenStyle(final String penStyle) {
    RuntimeOptions.penStyle = penStyle;
  }

  /**
   * Is the timestamp flag set to true.
   *
   * @return whether to display the timestamp as annotation.
   */
  public static boolean isTimestamp() {
    return timestamp;
  }

  /**
   * Sets whether to timestamp the signature.
   *
   * @param timestamp
   *          whether the timestamp should be applied.
   */
  public static void setTimestamp(final boolean timestamp) {
    RuntimeOptions.timestamp = timestamp;
  }

  /**
   * Returns whether the option to have a timestamp should be hidden.
   *
   * @return whether the option to have a timestamp should be hidden
   */
  static boolean isTimestampHidden() {
    return timestampHidden;
  }

  /**
   * Is whether to ask the user to confirm whether to apply an annotation.
   *
   * @return the boolean
   */
  static boolean isAskUse() {
    return askUse;
  }

  /**
   * Sets whether to ask the user to confirm whether to apply an annotation.
   *
   * @param askUse
   *          whether to ask the user
   */
  static void setAskUse(final boolean askUse) {
    RuntimeOptions.askUse = askUse;
  }

  /**
   * Returns whether the option to have a crop should be hidden.
   *
   * @return whether the option to have a crop should be hidden
   */
  static boolean isCropHidden() {
    return cropHidden;
  }

  /**
   * Is a crop of the signature requested.
   *
   * @return whether the signature should be cropped
   */
  public static boolean isCrop() {
    return crop;
  }

  /**
   * Sets whether the signature should be cropped.
   *
   * @param crop
   *          whether the signature should be cropped
   */
  public static void setCrop(final boolean crop) {
    RuntimeOptions.crop = crop;
  }

  /**
   * Returns whether the option to have a smooth should be hidden.
   *
   * @return whether the option to have a smooth should be hidden
   */
  static boolean isSmoothHidden() {
    return smoothHidden;
  }

  /**
   * Is a smooth of the signature requested.
   *
   * @return whether the signature should be smoothed
   */
  public static boolean isSmooth() {
    return smooth;
  }

  /**
   * Sets whether the signature should be smoothed.
   *
   * @param smooth
   *          whether the signature should be smoothed
   */
  public static void setSmooth(final boolean smooth) {
    RuntimeOptions.smooth = smooth;
  }

  /**
   * Returns whether the autosave group of options has been hidden.
   *
   * @return true, if the autosave group of options has been hidden.
   */
  static boolean isAutoSaveHidden() {
    return autoSaveHidden;
  }

  /**
   * Returns whether the annotations field has been hidden.
   *
   * @return true, if the annotations field has been hidden
   */
  static boolean isAnnotationsHidden() { return annotationsHidden; }

  /**
   * Returns whether autosave is enabled.
   *
   * @return true, if autosave is enabled
   */
  static boolean isAutoSave() {
    return autoSave;
  }

  /**
   * Sets whether autosave is enabled.
   *
   * @param autoSave whether autosave is enabled
   */
  static void setAutoSave(final boolean autoSave) {
    RuntimeOptions.autoSave = autoSave;
  }


  /**
   * Gets whether to disable aspect ratio
   *
   * @return whether to disable features that rely on an aspect ratio
   */
  public static boolean isDisableAspect() {
    return disableAspect;
  }

  /**
   * Sets whether to disable aspect ratio
   *
   *
   * @param disableAspect whether to disable features that rely on aspect ratio.
   */
  static void setDisableAspect(final boolean disableAspect) {
    RuntimeOptions.disableAspect = disableAspect;
  }

  /**
   * Returns whether the alwaysOnTop group of options has been hidden.
   *
   * @return true, if always on top has been hidden.
   */
  static boolean isAlwaysOnTopHidden() {
    return alwaysOnTopHidden;
  }

  /**
   * Returns whether the window's always on top property is enabled.
   *
   * @return true, if the window's always on top property is enabled
   */
  static boolean isAlwaysOnTop() { return alwaysOnTop; }

  /**
   * Sets whether the window's always on top property is enabled.
   *
   * @param alwaysOnTop whether the window's always on top property is enabled
   */
  static void setAlwaysOnTop(final boolean alwaysOnTop) {
    RuntimeOptions.alwaysOnTop = alwaysOnTop;
  }

  /**
   * Returns whether the use of device buttons group of options has been hidden.
   *
   * @return true, if the use of device buttons has been hidden.
   */
  static boolean isUseDeviceButtonsHidden() {
    return useDeviceButtonsHidden;
  }

  /**
   * Returns whether use of device buttons is enabled.
   *
   * @return true, if use of device buttons is enabled
   */
  static boolean isUseDeviceButtons() {
    return useDeviceButtons;
  }

  /**
   * Sets whether use of device buttons is enabled.
   *
   * @param useDeviceButtons whether use of device buttons is enabled
   */
  static void setUseDeviceButtons(final boolean useDeviceButtons) {
    RuntimeOptions.useDeviceButtons = useDeviceButtons;
  }

  /**
   * Gets autosave pattern.
   *
   * @return the autosave pattern
   */
  static String getAutoSavePattern() {
    return autoSavePattern;
  }

  /**
   * Sets autosave pattern.
   *
   * @param autoSavePattern
   *          the auto save pattern
   */
  static void setAutoSavePattern(final String autoSavePattern) {
    RuntimeOptions.autoSavePattern = autoSavePattern;
  }

  /**
   * Gets autosave path.
   *
   * @return the autosave path
   */
  static File getAutoSavePath() {
    return autoSavePath;
  }

  /**
   * Sets autosave path.
   *
   * @param autoSavePath
   *          autosave path
   */
  static void setAutoSavePath(final File autoSavePath) {
    RuntimeOptions.autoSavePath = autoSavePath;
  }

  /**
   * Gets autoSaveExporter.
   *
   * @return the autoSaveExporter
   */
  static Exporter getAutoSaveExporter() {
    return autoSaveExporter;
  }

  /**
   * Sets autoSaveExporter.
   *
   * @param autoSaveExporter
   *          autoSaveExporter
   */
  static void setAutoSaveExporter(final Exporter autoSaveExporter) {
    RuntimeOptions.autoSaveExporter = autoSaveExporter;
  }

  /**
   * Is no GUI boolean
   *
   * @return the boolean
   */
  static boolean isNoGUI() {
    return noGUI;
  }

  private static int dPI = -1;

  /**
   * Gets DPI
   *
   * @return the DPI setting, or -1 if none was given
   */
  public static int getDPI() {
    return dPI;
  }

  /**
   * Sets DPI
   *
   * @param DPI the DPI setting
   */
  public static void setDPI(int DPI) {
    RuntimeOptions.dPI = DPI;
  }

  /**
   * Gets the autosave sequence number.
   *
   * @return the autosave sequence number
   */
  static int getAutoSaveSeq() {
    return autoSaveSeq;
  }

  /**
   * Sets the autosave sequence number.
   *
   * @param autoSaveSeq
   *          the autoSaveSeq to set
   */
  static void setAutoSaveSeq(final int autoSaveSeq) {
    RuntimeOptions.autoSaveSeq = autoSaveSeq;
  }
/**
 * Set whether the "suppress disconnect" option is hidden.
 *
 * @param suppressDeviceDisconnectHidden whether the option is hidden
 */
private static void setSuppressDeviceDisconnectHidden(boolean suppressDeviceDisconnectHidden) {
  RuntimeOptions.suppressDeviceDisconnectHidden = suppressDeviceDisconnectHidden;
}
  /**
   * Get whether the zoom setting has been locked.
   *
   * @return the status of the lock
   */
  static boolean isZoomLocked() {
    return zoomLocked;
  }
  
  /**
   * Get whether the line thickness setting has been locked.
   *
   * @return the status of the lock
   */
  static boolean isLineThicknessLocked() {
    return lineThicknessLocked;
  }

  /**
   * Get whether the pen style has been locked.
   *
   * @return the status of the pen style lock
   */
  static boolean isPenStyleLocked() {
    return penStyleLocked;
  }
  
  /**
   * Get whether to suppress the device disconnect popup.
   *
   * @return suppress the device disconnect popup
   */
  static boolean isSuppressDeviceDisconnect() {
    return suppressDeviceDisconnect;
  }
  
  /**
   * Get whether the "suppress disconnect" option is hidden.
   *
   * @return whether the option is hidden
   */
   static boolean isSuppressDeviceDisconnectHidden() {
    return suppressDeviceDisconnectHidden;
  }

  /**
   * Set whether to suppress the device disconnect popup.
   *
   * @param suppressDeviceDisconnect suppress the device disconnect popup
   */
  static void setSuppressDeviceDisconnect(boolean suppressDeviceDisconnect) {
    RuntimeOptions.suppressDeviceDisconnect = suppressDeviceDisconnect;
  }

  public static Double getAspectRatio() {
    return aspectRatio;
  }
}

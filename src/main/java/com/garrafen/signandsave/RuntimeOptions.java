/*
 * Keeps every application setting in static fields that the whole program reads and writes through
 * static accessors, so all callers share one set of values for the life of the JVM. Defaults come
 * from the field initializers and the static block. Loading the class also locates or creates the
 * preferences directory and file. parseCommandLine then overwrites values from a joptsimple
 * OptionSet. loadProperties merges a properties file over the current values, and saveProperties
 * writes them back. Because the skip flag and the preferences file path are set by
 * parseCommandLine, it must run before loading or saving for those options to take effect.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.exporters.Exporter;
import com.garrafen.signandsave.exporters.PNGExporter;
import com.garrafen.signandsave.portalaccess.ProxyAuthenticator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.URLDecoder;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import joptsimple.OptionSet;

/**
 * The RuntimeOptions class is a utility class which handles managing
 * application preferences that are accessed by potentially many of the running,
 * statically-invoked methods.
 *
 */
public class RuntimeOptions {

   // Static Logger
   private static final Logger LOGGER
         = Logger.getLogger(RuntimeOptions.class.getName());

   // Initial Options - Parsed only from the Command Line
   private static boolean pluginMode = false;
   /**
    * Turned on only by the "stdout" option; parseCommandLine exits the process if it is set
    * without plugin mode.
    */
   private static boolean stdoutMode = false;
   /**
    * Starts as the user's home directory, which is a directory rather than a file, until the
    * command line, the preferences or setOutputFile replace it; saveProperties stores it split
    * into a file name and a parent folder.
    */
   private static File outputFile;
   /**
    * Must stay non-null for saveProperties outside plugin mode, which writes its class name;
    * parseCommandLine throws if the "exporter" option yields null.
    */
   private static Exporter exporter = new PNGExporter();
   /**
    * Boxed so that null can mean "not given"; it is set only from the "aspect-ratio" option and is
    * never saved to the preferences.
    */
   private static Double aspectRatio = null;

   // Signature Options - Parsed from Command Line & Loaded from Preferences
   private static ColorWrapper foregroundColor = new ColorWrapper("Black,#000000ff");
   private static ColorWrapper backgroundColor = new ColorWrapper("White,#ffffffff");
   private static ColorWrapper textColor = new ColorWrapper("Gray,#808080ff");
   /**
    * Defaults to true; parseCommandLine forces it to false when a background color is given
    * without the "bg-trans" option.
    */
   private static boolean transparentBackground = true;
   /**
    * Not set by any command-line option; it is read from and written to the preferences, and
    * otherwise changed only through setDisableAspect.
    */
   private static boolean disableAspect;
   /**
    * Zoom is an integer percentage; maxDimension stays -1 unless the "max-dimension" option
    * supplies a value.
    */
   private static int zoom = 250, maxDimension = -1;
   /**
    * Overwritten by the "line-thickness" option, which also locks it, or by the "linethickness"
    * preference key.
    */
   private static int lineThickness = 3;

   // Menu Options - Parsed from Command Line & Loaded from Preferences
   private static boolean hideHideOptions = false,
         hideOptions = false, hideHideButtons = false,
         hideButtons = false, lockColors = false;
   /**
    * Holds a fully qualified class name; the "pen-style" option supplies only the short name, and
    * parseCommandLine prefixes the renderer package to it.
    */
   private static String penStyle = "com.garrafen.signandsave.renderers.Plain";
   private static String annotation = "Signed using Garrafen";
   /**
    * Set when the "annotation" or "askuse" option is given; it is never loaded from or saved to
    * the preferences.
    */
   private static boolean annotationsHidden;
   /**
    * This flag and the two lock flags below it are set only in parseCommandLine, when the matching
    * option fixes the value.
    */
   private static boolean zoomLocked = false;
   private static boolean lineThicknessLocked = false;
   private static boolean penStyleLocked = false;
   /**
    * Each value below is paired with a "Hidden" flag; only parseCommandLine sets a Hidden flag,
    * when the command line supplies the value, while the value itself can still be replaced later
    * by loadProperties or a setter.
    */
   private static boolean timestamp = true;
   private static boolean timestampHidden;
   /**
    * Tied to the annotation: parseCommandLine clears askUse when an annotation is given and clears
    * the annotation when askUse is switched on.
    */
   private static boolean askUse = false;
   private static boolean cropHidden = false;
   private static boolean crop = false;
   private static boolean smoothHidden = false;
   private static boolean smooth = true;
   private static boolean autoSaveHidden = false;
   private static boolean autoSave = false;
   private static boolean alwaysOnTopHidden = false;
   private static boolean alwaysOnTop = false;
   private static boolean useDeviceButtonsHidden = false;
   private static boolean useDeviceButtons = true;
   /**
    * Read and written through its accessors everywhere in this class, including in
    * parseCommandLine, loadProperties and getDescription.
    */
   private static boolean suppressDeviceDisconnect;
   private static boolean suppressDeviceDisconnectHidden;

   // AutoSave Options - Parsed by Command Line
   private static String autoSavePattern = "signature-${seq}-${date}-${time}";
   /**
    * Defaults to the home directory; saveProperties writes its absolute path and loadProperties
    * reads it back as a new File.
    */
   private static File autoSavePath;
   /**
    * Kept separate from exporter, so auto-saves can use a different format than the interactive
    * save.
    */
   private static Exporter autoSaveExporter = new PNGExporter();

   // Preferences Options - Parsed by Command Line
   private static File preferencesFile;
   /**
    * When true, both loading and saving only log a message and leave the file alone.
    */
   private static boolean preferencesSkipped = false;
   /**
    * Starts at 1; it is saved under the "autosave.lastseq" key but is not read back by
    * loadProperties, so only the command line or setAutoSaveSeq change it.
    */
   private static int autoSaveSeq = 1;

   // Initial Exporter and Output File values to use when saving the
   // preferences in Plugin Mode
   private static Exporter initialExporter;
   private static File initialOutputFile;

   // UI
   private static boolean noGUI = false;
   /**
    * Stays -1 unless the "dpi" option or setDPI supplies a value.
    */
   private static int dpi = -1;
   private static boolean persistLogging;

   // Online Portal
   // Touch-Sign Ad value
   private static boolean touchSignAd = true;
   /**
    * Read from and written to the preferences only; no command-line option sets it.
    */
   private static boolean hidePreferencesMenu = false;
   private static String portalUsername;
   private static boolean proxyServerUsed;
   private static String proxyServerAddress;
   private static String proxyServerPort;
   private static boolean proxyServerAuthNeeded;
   private static String proxyServerUsername;
   private static String proxyServerPassword;

   static {
      // Initialize Defaults
      outputFile     = new File(System.getProperty("user.home"));
      autoSavePath   = new File(System.getProperty("user.home"));
      // Runs during class initialization, so the first use of this class can create the
      // preferences directory and an empty preferences file on disk.
      preferencesFile = getDefaultPreferencesFile();

      // Empty strings rather than null, because saveProperties passes these values to
      // Properties.setProperty, which rejects null values.
      portalUsername = "";
      proxyServerUsed = false;
      proxyServerAddress = "";
      proxyServerPort = "";
      proxyServerAuthNeeded = false;
      proxyServerUsername = "";
      proxyServerPassword = "";

      alwaysOnTop = false;
   }

   /**
    * Private Utility Class Constructor.
    */
   private RuntimeOptions() {
      // Throwing here, not merely hiding the constructor, also stops creation through reflection.
      throw new IllegalStateException("Utility class");
   }

   /**
    * Get a string describing every runtime option.
    *
    * @return a string describing every aspect of the runtime options
    */
   static public String getDescription() {
      // Builds a multi-line, human-readable report of the current values in fixed-width label
      // columns; it reads the fields directly and changes nothing.
      final StringBuilder sb = new StringBuilder();
      sb.append("Sign and Save Runtime Options:\n");

      sb.append("  Default Options --\n");
      sb.append("               Plugin Mode: ").append(pluginMode).append('\n');
      sb.append("          Default Exporter: ").append(exporter).append('\n');
      sb.append("              Default File: ").append(outputFile).append('\n');

      sb.append("  Signature Options --\n");
      sb.append("                Text Color: ").append(textColor.getPrefValue()).append('\n');
      sb.append("          Foreground Color: ").append(foregroundColor.getPrefValue()).append('\n');
      sb.append("          Background Color: ").append(backgroundColor.getPrefValue()).append('\n');
      sb.append("            Transparent BG: ").append(transparentBackground).append('\n');
      sb.append("                      Zoom: ").append(zoom).append('\n');
      sb.append("               Zoom Locked: ").append(zoomLocked).append('\n');
      sb.append("             Max Dimension: ").append(maxDimension).append('\n');
      sb.append("            Line Thickness: ").append(lineThickness).append('\n');
      sb.append("     Line Thickness Locked: ").append(lineThicknessLocked).append('\n');

      sb.append("  Menu Options --\n");
      sb.append("      Hide 'Show Settings': ").append(hideHideOptions).append('\n');
      // Printed as the negation of hideOptions so the label reads as a positive setting; the same
      // applies to "Show Buttons" below.
      sb.append("             Show Settings: ").append(!hideOptions).append('\n');
      sb.append("       Hide 'Show Buttons': ").append(hideHideButtons).append('\n');
      sb.append("              Show Buttons: ").append(!hideButtons).append('\n');
      sb.append("               Lock Colors: ").append(lockColors).append('\n');
      sb.append("                 Pen Style: ").append(penStyle).append('\n');
      sb.append("          Pen Style Locked: ").append(penStyleLocked).append('\n');
      sb.append("                Annotation: ").append(annotation).append('\n');
      sb.append("     Ask To Use Annotation: ").append(askUse).append('\n');
      sb.append("                 Timestamp: ").append(timestamp).append('\n');
      sb.append("                 Hide Crop: ").append(cropHidden).append('\n');
      sb.append("                      Crop: ").append(crop).append('\n');
      sb.append("               Hide Smooth: ").append(smoothHidden).append('\n');
      sb.append("                    Smooth: ").append(smooth).append('\n');
      sb.append("        Hide Always on Top: ").append(alwaysOnTopHidden).append('\n');
      sb.append("             Always on Top: ").append(alwaysOnTop).append('\n');
      sb.append(" Hide 'Use Device Buttons': ").append(useDeviceButtonsHidden).append('\n');
      sb.append("        Use Device Buttons: ").append(useDeviceButtons).append('\n');
      sb.append("Hide 'Suppress Disconnect': ").append(isSuppressDeviceDisconnectHidden()).append('\n');
      sb.append("       Suppress Disconnect: ").append(isSuppressDeviceDisconnect()).append('\n');

      sb.append("  AutoSave Options --\n");
      sb.append("              Hide AutoSave:").append(autoSaveHidden).append('\n');
      sb.append("          AutoSave Enabled: ").append(autoSave).append('\n');
      sb.append("             AutoSave Path: ").append(autoSavePath).append('\n');
      sb.append("          AutoSave Pattern: ").append(autoSavePattern).append('\n');
      sb.append("         AutoSave Exporter: ").append(autoSaveExporter).append('\n');
      sb.append("          AutoSave Seq Num: ").append(autoSaveSeq).append('\n');

      sb.append("  Preferences Options --\n");
      sb.append("          Preferences File: ").append(preferencesFile).append('\n');
      sb.append("          Skip Preferences: ").append(preferencesSkipped).append('\n');
      sb.append("          No GUI Displayed: ").append(noGUI).append('\n');

      sb.append("                DPI set to: ").append(dpi).append('\n');

      sb.append("  Debug Options --\n");
      sb.append("      Save Logging to Disk: ").append(persistLogging).append('\n');
      return sb.toString();
   }

   /**
    * Initialize runtime options based on the provided OptionSet {@code options}.
    *
    * @param options the parsed command line options
    */
   static void parseCommandLine(OptionSet options) {
      // >> ---
      // Default Options
      if (options.has("plugin")) {
         // Plugin mode is recorded before the stdout check below, which depends on it.
         pluginMode = true;
      }

      if (options.has("stdout")) {
         setStdoutMode();
      }

      // Stdout output is allowed only together with plugin mode; otherwise the localized warning
      // is logged and the JVM exits with status 1, before any later option is processed.
      if (stdoutMode && !pluginMode) {
         final String msg;
         msg = SignAndSaveManager.getMsgs().getString("signandsave.errors.stdout");
         LOGGER.log(Level.WARNING, msg);
         System.exit(1);
      }

      if (options.has("persist-logging")) {
         persistLogging = true;
      }

      // Each ternary keeps the current value when the option is absent, so field defaults survive
      // unless the command line replaces them.
      outputFile = options.has("output-file")
            ? (File) options.valueOf("output-file") : outputFile;
      exporter = options.has("exporter")
            ? (Exporter) options.valueOf("exporter") : exporter;
      aspectRatio = options.has("aspect-ratio")
            ? (Double) options.valueOf("aspect-ratio") : aspectRatio;

      // Rejects a null exporter, whether it came from the "exporter" option's value or was already
      // null, by throwing before any later option is processed.
      if (exporter == null) {
         throw new IllegalArgumentException("Unknown exporter.");
      }

      // <-- ---

      // >> ---
      // Signature
      foregroundColor = options.has("fg-color")
            ? (ColorWrapper) options.valueOf("fg-color") : foregroundColor;
      backgroundColor = options.has("bg-color")
            ? (ColorWrapper) options.valueOf("bg-color") : backgroundColor;
      textColor = options.has("txt-color")
            ? (ColorWrapper) options.valueOf("txt-color") : textColor;

      // The OR keeps the default of true. Traces: no background options gives true; "bg-color"
      // alone gives false through the next check; "bg-color" with "bg-trans" gives true.
      transparentBackground = options.has("bg-trans") || transparentBackground;

      // If an explicit color was set but explicit transparency wasn't set, turn it off.
      if (options.has("bg-color") && !options.has("bg-trans")) {
         transparentBackground = false;
      }

      // Both "zoom" and "max-dimension" lock the zoom, so giving either one fixes the rendered
      // size from the command line.
      if (options.has("zoom")) {
         zoomLocked = true;
         // The cast unboxes the value the option parser produced; it must be an Integer or the
         // cast throws ClassCastException.
         zoom = (int) options.valueOf("zoom");
      }

      if (options.has("max-dimension")) {
         maxDimension = (int) options.valueOf("max-dimension");
         zoomLocked = true;
      }

      if (options.has("line-thickness")) {
         // Giving a thickness on the command line also locks it against change, the same way the
         // zoom option does.
         lineThickness = (int) options.valueOf("line-thickness");
         lineThicknessLocked = true;
      }
      // <-- ---

      // >> ---
      // Menus
      if (options.has("hide-options")) {
         // Hiding the settings also hides the control that would show them again; the buttons
         // option below works the same way.
         hideOptions = true;
         hideHideOptions = true;
      }

      if (options.has("hide-buttons")) {
         hideButtons = true;
         hideHideButtons = true;
      }

      // Assigned directly rather than through a ternary, so colors are unlocked whenever the
      // option is absent; no preference key sets this flag.
      lockColors = options.has("lock-colors");

      if (options.has("pen-style")) {
         // The given short name is appended to the renderer package, so passing the last segment
         // of the default class name yields the default style.
         penStyle = "com.garrafen.signandsave.renderers." + options.valueOf("pen-style");
         penStyleLocked = true;
      }

      if (options.has("annotation")) {
         // A fixed annotation from the command line hides the annotation controls and turns off
         // asking.
         annotation = (String) options.valueOf("annotation");
         annotationsHidden = true;
         askUse = false;
      }

      if (options.has("timestamp")) {
         // Each on/off option stores the parsed state and hides the matching control, so the user
         // cannot change what the command line chose.
         timestamp = ((OnOffArgType) options.valueOf("timestamp")).isOn();
         timestampHidden = true;
      }

      // Processed after "annotation", so when both options are given and askuse is on, askUse ends
      // up true and the annotation is cleared to an empty string.
      if (options.has("askuse")) {
         askUse = ((OnOffArgType) options.valueOf("askuse")).isOn();
         if (askUse) {
            annotation = "";
         }

         annotationsHidden = true;
      }

      if (options.has("crop")) {
         crop = ((OnOffArgType) options.valueOf("crop")).isOn();
         cropHidden = true;
      }

      if (options.has("smooth")) {
         smooth = ((OnOffArgType) options.valueOf("smooth")).isOn();
         smoothHidden = true;
      }

      if (options.has("ontop")) {
         alwaysOnTop = ((OnOffArgType) options.valueOf("ontop")).isOn();
         alwaysOnTopHidden = true;
      }

      if (options.has("autosave")) {
         autoSave = ((OnOffArgType) options.valueOf("autosave")).isOn();
         autoSaveHidden = true;
      }

      if (options.has("dev-btns")) {
         useDeviceButtons = ((OnOffArgType) options.valueOf("dev-btns")).isOn();
         useDeviceButtonsHidden = true;
      }

      if (options.has("suppress-disconnect")) {
         // Goes through the setters like the rest of this class does for this pair of fields.
         setSuppressDeviceDisconnect(((OnOffArgType) options.valueOf("suppress-disconnect")).isOn());
         setSuppressDeviceDisconnectHidden(true);
      }

      if (options.has("no-gui")) {
         // Only recorded here; nothing in this class acts on the flag.
         noGUI = true;
      }

      if (options.has("dpi")) {
         dpi = (int)options.valueOf("dpi");
      }

      // <-- ---

      // >> ---
      // AutoSave
      autoSavePattern = options.has("autosave-pattern")
            ? (String) options.valueOf("autosave-pattern") : autoSavePattern;
      autoSavePath = options.has("autosave-path")
            ? (File) options.valueOf("autosave-path") : autoSavePath;
      autoSaveExporter = options.has("autosave-exporter")
            ? (Exporter) options.valueOf("autosave-exporter") : autoSaveExporter;
      // The cast unboxes an Integer from the parser; the value becomes the next sequence number
      // that getDescription reports and saveProperties writes.
      autoSaveSeq = options.has("autosave-seq-num")
            ? (int) options.valueOf("autosave-seq-num") : autoSaveSeq;
      // <-- ---

      // >> ---
      // Preferences
      preferencesFile = options.has("preferences-file")
            ? (File) options.valueOf("preferences-file") : preferencesFile;
      // Assigned directly, so preferences are used unless the "skip-preferences" option is present
      // on this launch.
      preferencesSkipped = options.has("skip-preferences");
      // <-- ---
   }

   /**
    * Load properties from the file provided by {@code propertiesFile}.
    *
    * @param propertiesFile the preferences file to use
    */
   static void loadProperties(File propertiesFile) {

      // The skip flag is checked before the file is opened, so a skipped run never reads or
      // creates the file.
      if (!preferencesSkipped) {
         try  (
               InputStream propInput = new BufferedInputStream(
                     new FileInputStream(propertiesFile))
              ) {
            // Try-with-resources closes the stream on every path, including when load throws.
            LOGGER.log(Level.INFO, "Loading properties from {0}", propertiesFile);

            // Load the properties from the preferences file
            Properties prop = new Properties();

            // Properties.load reads the ISO 8859-1 key=value format that Properties.store writes.
            prop.load(propInput);
            // Applies the loaded values through the private overload; a missing or unreadable file
            // is caught below, logged as a warning, and leaves every option unchanged.
            loadProperties(prop);
         } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to load preferences from " + propertiesFile + ": ", ex);
         }

      } else {
         LOGGER.info("Skipping loading properties because of flag.");
      }
   }

   /**
    * Load properties from the default preferences file.
    */
   static void loadProperties() {
      // Uses preferencesFile, which is either the default file or the one given by the
      // "preferences-file" option.
      loadProperties(preferencesFile);
   }

   /**
    * Save current preferences to disk.
   */
   static void saveProperties() {

      // Opening a FileOutputStream truncates the file, so every save rewrites the complete set of
      // keys rather than updating single entries.
      if (!preferencesSkipped) {
         try(OutputStream propOut = new BufferedOutputStream(
               new FileOutputStream(preferencesFile))) {

            LOGGER.log(Level.INFO, "Saving properties to {0}", preferencesFile);

            final Properties prop;
            prop = new Properties();

            // Booleans are written as "true" or "false"; loadProperties compares with
            // "true".equals, so any other text in the file reads back as false.
            prop.setProperty("garrafen.signandsave.foregroundcolor", foregroundColor.getPrefValue());
            prop.setProperty("garrafen.signandsave.textcolor", textColor.getPrefValue());
            prop.setProperty("garrafen.signandsave.autosave.enable", autoSave ? "true" : "false");
            // Stored as the inverse of hideOptions; loadProperties inverts it again. For example,
            // hideOptions true is written as "false" and read back as true. The "showbuttons" key
            // below works the same way.
            prop.setProperty("garrafen.signandsave.showsettings", !hideOptions ? "true" : "false");
            // Exporters are stored by class name and resolved on load through Exporter.valueOf.
            prop.setProperty("garrafen.signandsave.autosave.filetype", autoSaveExporter.getClass().getName());
            prop.setProperty("garrafen.signandsave.linethickness", Integer.toString(lineThickness));
            prop.setProperty("garrafen.signandsave.smoothsignature", smooth ? "true" : "false");
            prop.setProperty("garrafen.signandsave.enabledevicebuttons", useDeviceButtons ? "true" : "false");
            prop.setProperty("garrafen.signandsave.suppressdevicedisconnect", isSuppressDeviceDisconnect() ? "true" : "false");
            prop.setProperty("garrafen.signandsave.showbuttons", !hideButtons ? "true" : "false");
            prop.setProperty("garrafen.signandsave.showtimestamp", timestamp ? "true" : "false");
            prop.setProperty("garrafen.signandsave.askuse", askUse ? "true" : "false");
            prop.setProperty("garrafen.signandsave.zoom", Integer.toString(zoom));
            prop.setProperty("garrafen.signandsave.backgroundcolor", backgroundColor.getPrefValue());
            prop.setProperty("garrafen.signandsave.autosave.lastseq", Integer.toString(autoSaveSeq));
            prop.setProperty("garrafen.signandsave.cropsignature", crop ? "true" : "false");
            prop.setProperty("garrafen.signandsave.autosave.filename", autoSavePattern);
            prop.setProperty("garrafen.signandsave.alwaysontop", alwaysOnTop ? "true" : "false");
            prop.setProperty("garrafen.signandsave.style", penStyle);
            prop.setProperty("garrafen.signandsave.annotation", annotation);
            // Written as an absolute path, so a relative auto-save folder given on the command
            // line is fixed against the working directory of this run.
            prop.setProperty("garrafen.signandsave.autosave.savefolder", autoSavePath.getAbsolutePath());
            prop.setProperty("garrafen.signandsave.transparent", transparentBackground ? "true" : "false");
            prop.setProperty("garrafen.signandsave.disableaspect", disableAspect ? "true" : "false");

            prop.setProperty("garrafen.signandsave.touchsignad", touchSignAd ? "true" : "false");
            prop.setProperty("garrafen.signandsave.hidepreferencesmenu", hidePreferencesMenu ? "true" : "false");

            prop.setProperty("garrafen.online.email", portalUsername);
            prop.setProperty("garrafen.online.proxy", proxyServerUsed ? "true" : "false");
            prop.setProperty("garrafen.online.proxy.host", proxyServerAddress);
            prop.setProperty("garrafen.online.proxy.port", proxyServerPort);
            prop.setProperty("garrafen.online.proxy.auth", proxyServerAuthNeeded ? "true" : "false");
            prop.setProperty("garrafen.online.proxy.host.user", proxyServerUsername);
            prop.setProperty("garrafen.online.proxy.host.password", proxyServerPassword);

            // In plugin mode the last-save keys come from the snapshot taken at load time, so a
            // session's output file and format are not written back; outside plugin mode the
            // current choices are written.
            if (pluginMode) {
               if (initialOutputFile != null) {
                  prop.setProperty("garrafen.signandsave.lastsavefilename",
                        initialOutputFile.getName());
                  prop.setProperty("garrafen.signandsave.lastsavefolder",
                        initialOutputFile.getAbsoluteFile().getParent());
               }
               if (initialExporter != null) {
                  prop.setProperty("garrafen.signandsave.lastsaveexporter",
                     initialExporter.getClass().getName());
               }
            } else {
               if (outputFile != null) {
                  prop.setProperty("garrafen.signandsave.lastsavefilename",
                     outputFile.getName());
                  prop.setProperty("garrafen.signandsave.lastsavefolder",
                     outputFile.getAbsoluteFile().getParent());
               }

               // Written unconditionally outside plugin mode, which is why exporter must be
               // non-null at save time.
               prop.setProperty("garrafen.signandsave.lastsaveexporter",
                     exporter.getClass().getName());
            }

            try {
               // Records where the running code was loaded from; the URL path is percent-encoded,
               // so it is decoded as UTF-8 before storing.
               final String execPath = SignAndSaveManager.class.getProtectionDomain()
                        .getCodeSource().getLocation().getPath();

               prop.setProperty("garrafen.signandsave.path",
                     URLDecoder.decode(execPath, "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
               // UTF-8 is a charset every Java platform must support, so this handler is reached
               // only if that guarantee fails; the other keys are still saved.
               LOGGER.log(Level.WARNING, "Unable to produce path to this executable.", ex);
            }

            // Save the preferences
            prop.store(propOut, null);

         } catch (IOException io) {
            // Any failure to open or write the file is logged, and the in-memory options stay as
            // they are.
            LOGGER.log(Level.WARNING, "Unable to save preferences to " + preferencesFile +": ", io);
         }
      } //... end if
   }

   /**
    * Apply the values found in the provided properties to the runtime options.
    *
    * @param prop the loaded preferences
    */
   private static void loadProperties(Properties prop) {
      // Rebuilt only when both the folder and the file name keys are present. For example, a
      // folder of "docs" and a name of "sig.png" give "docs" plus the platform separator plus
      // "sig.png"; if either key is missing, the current outputFile is kept.
      outputFile =
            prop.getProperty("garrafen.signandsave.lastsavefolder") != null
            && prop.getProperty("garrafen.signandsave.lastsavefilename") != null
            ? new File(prop.getProperty("garrafen.signandsave.lastsavefolder")
                  + System.getProperty("file.separator")
                  + prop.getProperty("garrafen.signandsave.lastsavefilename"))
            : outputFile;
      // Each key follows the same rule: a present key replaces the value, even one set from the
      // command line, and a missing key keeps the current value.
      foregroundColor =
            prop.getProperty("garrafen.signandsave.foregroundcolor") != null
            ? new ColorWrapper(prop.getProperty("garrafen.signandsave.foregroundcolor"))
            : foregroundColor;
      textColor = 
            prop.getProperty("garrafen.signandsave.textcolor") != null
            ? new ColorWrapper(prop.getProperty("garrafen.signandsave.textcolor"))
            : textColor;
      backgroundColor =
            prop.getProperty("garrafen.signandsave.backgroundcolor") != null
            ? new ColorWrapper(prop.getProperty("garrafen.signandsave.backgroundcolor"))
            : backgroundColor;
      transparentBackground =
            prop.getProperty("garrafen.signandsave.transparent") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.transparent"))
            : transparentBackground;      
      // The stored value must parse as a decimal int; otherwise Integer.parseInt throws
      // NumberFormatException out of this method, and the keys after it are not applied.
      zoom =
            prop.getProperty("garrafen.signandsave.zoom") != null
            ? Integer.parseInt(prop.getProperty("garrafen.signandsave.zoom"))
            : zoom;

      lineThickness =
            prop.getProperty("garrafen.signandsave.linethickness") != null
            ? Integer.parseInt(prop.getProperty("garrafen.signandsave.linethickness"))
            : lineThickness;

      // Inverted back from the "showsettings" key, matching the inversion in saveProperties.
      hideOptions =
            prop.getProperty("garrafen.signandsave.showsettings") != null
            ? !"true".equals(prop.getProperty("garrafen.signandsave.showsettings"))
            : hideOptions;

      hideButtons =
            prop.getProperty("garrafen.signandsave.showbuttons") != null
            ? !"true".equals(prop.getProperty("garrafen.signandsave.showbuttons"))
            : hideButtons;

      timestamp = 
            prop.getProperty("garrafen.signandsave.showtimestamp") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.showtimestamp"))
            : timestamp;

      askUse =
            prop.getProperty("garrafen.signandsave.askuse") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.askuse"))
            : askUse;

      crop =
            prop.getProperty("garrafen.signandsave.cropsignature") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.cropsignature"))
            : crop;

      smooth =
            prop.getProperty("garrafen.signandsave.smoothsignature") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.smoothsignature"))
            : smooth;

      alwaysOnTop =
            prop.getProperty("garrafen.signandsave.alwaysontop") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.alwaysontop"))
            : alwaysOnTop;

      autoSave =
            prop.getProperty("garrafen.signandsave.autosave.enable") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.autosave.enable"))
            : autoSave;
      autoSavePath =
            prop.getProperty("garrafen.signandsave.autosave.savefolder") != null
            ? new File(prop.getProperty("garrafen.signandsave.autosave.savefolder"))
            : autoSavePath;
      autoSavePattern =
            prop.getProperty("garrafen.signandsave.autosave.filename") != null
            ? prop.getProperty("garrafen.signandsave.autosave.filename")
            : autoSavePattern;

      useDeviceButtons =
            prop.getProperty("garrafen.signandsave.enabledevicebuttons") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.enabledevicebuttons"))
            : useDeviceButtons;

      // Goes through the accessor pair, falling back to the current value when the key is absent.
      setSuppressDeviceDisconnect(
            prop.getProperty("garrafen.signandsave.suppressdevicedisconnect") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.suppressdevicedisconnect"))
            : isSuppressDeviceDisconnect());

      penStyle =
            prop.getProperty("garrafen.signandsave.style") != null
            ? prop.getProperty("garrafen.signandsave.style")
            : penStyle;

      // An empty annotation in the file is a present key, so it replaces the default with an empty
      // string.
      annotation =
            prop.getProperty("garrafen.signandsave.annotation") != null
            ? prop.getProperty("garrafen.signandsave.annotation")
            : annotation;

      disableAspect =
            prop.getProperty("garrafen.signandsave.disableaspect") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.disableaspect"))
            : disableAspect;

      touchSignAd =
            prop.getProperty("garrafen.signandsave.touchsignad") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.touchsignad"))
            : touchSignAd;

      hidePreferencesMenu =
            prop.getProperty("garrafen.signandsave.hidepreferencesmenu") != null
            ? "true".equals(prop.getProperty("garrafen.signandsave.hidepreferencesmenu"))
            : hidePreferencesMenu;

      // The portal and proxy strings are taken as stored, with no trimming or validation; the port
      // stays a String until it reaches the system properties below.
      portalUsername =
            prop.getProperty("garrafen.online.email") != null
            ? prop.getProperty("garrafen.online.email")
            : portalUsername;
      proxyServerUsed =
            prop.getProperty("garrafen.online.proxy") != null
            ? "true".equals(prop.getProperty("garrafen.online.proxy"))
            : proxyServerUsed;
      proxyServerAddress =
            prop.getProperty("garrafen.online.proxy.host") != null
            ? prop.getProperty("garrafen.online.proxy.host")
            : proxyServerAddress;
      proxyServerPort = 
            prop.getProperty("garrafen.online.proxy.port") != null
            ? prop.getProperty("garrafen.online.proxy.port")
            : proxyServerPort;
      proxyServerAuthNeeded = 
            prop.getProperty("garrafen.online.proxy.auth") != null
            ? "true".equals(prop.getProperty("garrafen.online.proxy.auth"))
            : proxyServerAuthNeeded;
      proxyServerUsername =
            prop.getProperty("garrafen.online.proxy.host.user") != null
            ? prop.getProperty("garrafen.online.proxy.host.user")
            : proxyServerUsername;
      proxyServerPassword =
            prop.getProperty("garrafen.online.proxy.host.password") != null
            ? prop.getProperty("garrafen.online.proxy.host.password")
            : proxyServerPassword;

      // Proxy settings take effect only here: the JVM-wide http.proxyHost and http.proxyPort
      // properties are set, and for authenticated proxies a default Authenticator is installed for
      // the whole process, built from the values loaded just above.
      if (proxyServerUsed) {
         System.setProperty("http.proxyHost", proxyServerAddress);
         System.setProperty("http.proxyPort", proxyServerPort);

         if (proxyServerAuthNeeded) {
            Authenticator.setDefault(
               new ProxyAuthenticator(
                  RuntimeOptions.getProxyServerUsername(),
                  RuntimeOptions.getProxyServerPassword()));
         }
      }

      // Resolved by class name; a name that Exporter.valueOf cannot resolve returns null and the
      // current exporter is kept. The auto-save exporter below follows the same rule.
      final String exporterName;
      exporterName =
            prop.getProperty("garrafen.signandsave.lastsaveexporter");
      if (exporterName != null) {
         Exporter loadedExporter = Exporter.valueOf(exporterName);
         if (loadedExporter != null) {
            exporter = loadedExporter;
         }
      }

      final String autoSaveExporterName;
      autoSaveExporterName =
            prop.getProperty("garrafen.signandsave.autosave.filetype");
      if (autoSaveExporterName != null) {
         Exporter loadedExporter = Exporter.valueOf(autoSaveExporterName);
         if (loadedExporter != null) {
            autoSaveExporter = loadedExporter;
         }
      }

      // Remember the loaded values so that saving the preferences in plugin
      // mode writes these back instead of the values used during the session.
      initialExporter = exporter;
      initialOutputFile = outputFile;
   }

   /**
    * Determine and return the default Preferences File. If this file does not exist
    * yet, this method will also create the file.
    *
    * @return the default preferences file, as a File object, or {@code null}
    * if it could not be created
    */
   private static File getDefaultPreferencesFile() {
      final File file;
      // java.io.File accepts the forward slash on Windows as well, so one separator serves every
      // platform here.
      file = new File(getPreferencesDirectory().getAbsolutePath() + "/signandsave.properties");

      // An existing file is returned as is; a missing one is created empty, and null is returned
      // if creation throws or createNewFile reports that the file already appeared.
      if (!file.exists()) {
         final boolean newFile;

         try {
            newFile = file.createNewFile();
         } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Problem identifying the default preferences directory: ", ex);
            return null;
         }

         if (newFile) {
            return file;
         }
         return null;
      }

      return file;
   }

   /**
    * Determine and return the default directory where preferences are stored.
    * <p>
    * On Windows systems, the returned value will be in the form of;<br>
    * {@code %APPDATA%\Scriptel}<br>
    * or, if "APPDATA" is not set, {@code ~/Garrafen}
    * <p>
    * On all other systems, the return value will be in the form of;<br>
    * {@code ~/.garrafen}
    *
    * @return the default directory on the system that preference files can be
    * stored
    */
   private static File getPreferencesDirectory() {
      final File file;

      // Any operating system name containing "win", in lower case, takes the Windows branch.
      if (System.getProperty("os.name").toLowerCase().contains("win")) {
         // Windows OS
         final String appDataPath;
         // APPDATA is read from the environment; when it is unset, the home directory is used
         // instead.
         appDataPath = System.getenv("APPDATA");
         if (appDataPath != null) {
            final File appDataDir = new File(appDataPath);

            // File is in Application Data.
            file = new File(appDataDir.getAbsolutePath() + "/Garrafen");
         } else {
            // No APPDATA available, fall back to the home directory.
            final File home = new File(System.getProperty("user.home"));

             file = new File(home.getAbsolutePath() + "/Garrafen");
         }

      } else {
         // Not Windows OS
         final File home = new File(System.getProperty("user.home"));
         file = new File(home.getAbsolutePath() + "/.garrafen");
      }

      // mkdir creates only the last directory, so the parent must already exist; a failure is only
      // logged and the path is still returned, leaving the later createNewFile to fail and return
      // null.
      if (!file.exists() && !file.mkdir()) {
         LOGGER.log(Level.WARNING, "Unable to create preferences directory: {0}",
               new Object[]{file.getAbsolutePath()});
      }

      return file;
   }

   //
   // Getters / Setters
   // ---

   /**
    * Return a boolean which indicates whether Sign and Save was launched by a
    * plugin.
    *
    * @return {@code true} or {@code false}
    */
   static boolean isPluginMode() {
      return pluginMode;
   }

   /**
    * Set only once, in parseCommandLine; nothing clears it during the run.
    */
   static boolean isStdoutMode() {
      return stdoutMode;
   }

   private static void setStdoutMode() {
      // Private, so stdout mode can be entered only through the "stdout" option and its
      // plugin-mode check.
      RuntimeOptions.stdoutMode = true;
   }

   static File getOutputFile() {
      return outputFile;
   }

   static void setOutputFile(File file) {
      // The new file is written to the preferences on the next save, but only outside plugin mode.
      RuntimeOptions.outputFile = file;
   }

   /**
    * Return the current Exporter Object describing the currently selected format
    * at the time.
    *
    * @return an Exporter object describing the most recently selected image
    * encoding format
    */
   static public Exporter getExporter() {
      return exporter;
   }

   /**
    * Set Sign and Save to use the provided {@code Exporter}
    * for file encoding.
    *
    * @param exp the image encoding format to use
    */
   static public void setExporter(Exporter exp) {
      // The exporter chosen here is persisted by saveProperties outside plugin mode and ignored
      // there in plugin mode, where the load-time snapshot is written instead.
      RuntimeOptions.exporter = exp;
   }

   static ColorWrapper getForegroundColor() {
      return foregroundColor;
   }

   static void setForegroundColor(ColorWrapper fg) {
      RuntimeOptions.foregroundColor = fg;
   }

   static ColorWrapper getTextColor() {
      return textColor;
   }

   static void setTextColor(ColorWrapper tc) {
      RuntimeOptions.textColor = tc;
   }

   static ColorWrapper getBackgroundColor() {
      return backgroundColor;
   }

   static void setBackgroundColor(ColorWrapper bg) {
      RuntimeOptions.backgroundColor = bg;
   }

   static boolean isTransparentBackground() {
      return transparentBackground;
   }

   static void setTransparentBackground(boolean transparent) {
      RuntimeOptions.transparentBackground = transparent;
   }

   /**
    * Return the zoom level of the current graphics panel. The value returned is
    * an integer percentage of the default screen resolution. If zoom is "locked",
    * the value returned here should be considered the exact zoom level to use in
    * the rendered product.
    *
    * @return the zoom level, as an integer percent
    */
   static public int getZoom() {
      return zoom;
   }

   /**
    * Set the zoom level of the current graphics panel, expressed as an integer
    * percentage of the original size.
    *
    * @param newZoom the zoom value as an integer percent
    */
   static public void setZoom(int newZoom) {
      // Changing the zoom here does not touch zoomLocked; only the command line sets that flag.
      RuntimeOptions.zoom = newZoom;
   }

   /**
    * Return the maximum dimension of the signature before resize.
    *
    * @return The preferred maximum dimension
    */
   static int getMaxDimension() {
      // Never loaded from or saved to the preferences, so it reflects the command line only.
      return maxDimension;
   }

   static int getLineThickness() {
      return lineThickness;
   }

   static void setLineThickness(int thickness) {
      RuntimeOptions.lineThickness = thickness;
   }

   static boolean isHideHideOptions() {
      return hideHideOptions;
   }

   static boolean isHideOptions() {
      return hideOptions;
   }

   static void setHideOptions(boolean hide) {
      RuntimeOptions.hideOptions = hide;
   }

   static boolean isHideHideButtons() {
      return hideHideButtons;
   }

   static boolean isHideButtons() {
      return hideButtons;
   }

   static void setHideButtons(boolean hide) {
      RuntimeOptions.hideButtons = hide;
   }

   static boolean isLockColors() {
      return lockColors;
   }

   static String getPenStyle() {
      return penStyle;
   }

   static void setPenStyle(String style) {
      RuntimeOptions.penStyle = style;
   }

   static public String getAnnotation() {
      return annotation;
   }

   static public void setAnnotation(String note) {
      // A null note is stored as an empty string, so saveProperties never passes a null annotation
      // to Properties.setProperty.
      RuntimeOptions.annotation = note != null ? note : "";
   }

   static public boolean isTimestamp() {
      return timestamp;
   }

   static public void setTimestamp(boolean newTimestamp) {
      RuntimeOptions.timestamp = newTimestamp;
   }

   static boolean isTimestampHidden() {
      return timestampHidden;
   }

   static boolean isAskUse() {
      return askUse;
   }

   static void setAskUse(boolean askUse) {
      // Changes only the flag; unlike the "askuse" option, it leaves the annotation text as it is.
      RuntimeOptions.askUse = askUse;
   }

   static boolean isCropHidden() {
      return cropHidden;
   }

   static public boolean isCrop() {
      return crop;
   }

   static public void setCrop(boolean crop) {
      RuntimeOptions.crop = crop;
   }

   static boolean isSmoothHidden() {
      return smoothHidden;
   }

   static public boolean isSmooth() {
      return smooth;
   }

   static public void setSmooth(boolean smooth) {
      RuntimeOptions.smooth = smooth;
   }

   static boolean isAutoSaveHidden() {
      return autoSaveHidden;
   }

   static boolean isAnnotationsHidden() {
      return annotationsHidden;
   }

   static boolean isAutoSave() {
      return autoSave;
   }

   static void setAutoSave(boolean autoSave) {
      RuntimeOptions.autoSave = autoSave;
   }

   static public boolean isDisableAspect() {
      return disableAspect;
   }

   static void setDisableAspect(boolean disable) {
      RuntimeOptions.disableAspect = disable;
   }

   static boolean isAlwaysOnTopHidden() {
      return alwaysOnTopHidden;
   }

   static boolean isAlwaysOnTop() {
      return alwaysOnTop;
   }

   static void setAlwaysOnTop(boolean alwaysOnTop) {
      RuntimeOptions.alwaysOnTop = alwaysOnTop;
   }

   static boolean isUseDeviceButtonsHidden() {
      return useDeviceButtonsHidden;
   }

   static boolean isUseDeviceButtons() {
      return useDeviceButtons;
   }

   static void setUseDeviceButtons(boolean useDeviceButtons) {
      RuntimeOptions.useDeviceButtons = useDeviceButtons;
   }

   static String getAutoSavePattern() {
      return autoSavePattern;
   }

   static void setAutoSavePattern(String pattern) {
      RuntimeOptions.autoSavePattern = pattern;
   }

   static File getAutoSavePath() {
      return autoSavePath;
   }

   static void setAutoSavePath(File path) {
      RuntimeOptions.autoSavePath = path;
   }

   static Exporter getAutoSaveExporter() {
      return autoSaveExporter;
   }

   static void setAutoSaveExporter(Exporter autoSaveExporter) {
      RuntimeOptions.autoSaveExporter = autoSaveExporter;
   }

   static boolean isNoGUI() {
      return noGUI;
   }

   static public int getDPI() {
      return dpi;
   }

   static public void setDPI(int dpi) {
      RuntimeOptions.dpi = dpi;
   }

   static public boolean getPersistLogging() {
      return persistLogging;
   }

   static public void setPersistLogging(boolean persist) {
      RuntimeOptions.persistLogging = persist;
   }

   /**
    * Return the most recently used auto-save sequence number.
    *
    * @return the most recent sequential number used, as an integer
    */
   static int getAutoSaveSeq() {
      return autoSaveSeq;
   }

   /**
    * Set the auto-save sequence number.
    *
    * @param seq the last-used sequential number, as an integer
    */
   static void setAutoSaveSeq(int seq) {
      // The value set here is what saveProperties writes under the "autosave.lastseq" key.
      RuntimeOptions.autoSaveSeq = seq;
   }

   /**
    * Test and return whether the zoom level has been locked.
    *
    * @return true or false
    */
   static boolean isZoomLocked() {
      return zoomLocked;
   }

   /**
    * Test and return whether the line thickness/size has been locked.
    *
    * @return true or false
    */
   static boolean isLineThicknessLocked() {
      return lineThicknessLocked;
   }

   /**
    * Test and return whether or not the pen style is locked. Returns "true" if
    * the End User will not be allowed to change the style with which signatures
    * are drawn.
    *
    * @return true or false
    */
   static boolean isPenStyleLocked() {
      return penStyleLocked;
   }

   static boolean isSuppressDeviceDisconnect() {
      return suppressDeviceDisconnect;
   }

   static void setSuppressDeviceDisconnect(boolean suppressDeviceDisconnect) {
      RuntimeOptions.suppressDeviceDisconnect = suppressDeviceDisconnect;
   }

   static boolean isSuppressDeviceDisconnectHidden() {
      return suppressDeviceDisconnectHidden;
   }

   private static void setSuppressDeviceDisconnectHidden(boolean suppressDeviceDisconnectHidden) {
      // Private, so the control can be hidden only by the "suppress-disconnect" command-line
      // option.
      RuntimeOptions.suppressDeviceDisconnectHidden = suppressDeviceDisconnectHidden;
   }

   //
   // Portal Related
   //
   /**
    * Determine whether the touch-sign ad should show.
    * @return true if the touch-sign ad should show
    */
   public static boolean canShowTouchSignAd() {
      return touchSignAd;
   }

   public static boolean showPreferencesMenu() {
      // Inverts the stored flag, so a missing preference key leaves the menu shown.
      return !hidePreferencesMenu;
   }

   /**
    * Explicitly disable the touch-sign ad.
    */
   public static void doNotShowAd() {
      // Changes only memory; the choice persists across runs only if saveProperties runs
      // afterwards.
      touchSignAd = false;
   }

   public static String getPortalUsername() {
      return portalUsername;
   }

   public static boolean isProxyServerUsed() {
      return proxyServerUsed;
   }

   public static String getProxyServerAddress() {
      return proxyServerAddress;
   }

   public static String getProxyServerPort() {
      return proxyServerPort;
   }

   public static boolean isProxyServerAuthNeeded() {
      return proxyServerAuthNeeded;
   }

   public static void setProxyServerAuthNeeded(boolean proxyServerAuthNeeded) {
      // Changing proxy values through these setters affects only what saveProperties writes; the
      // system properties and default Authenticator are updated only when loadProperties applies a
      // file.
      RuntimeOptions.proxyServerAuthNeeded = proxyServerAuthNeeded;
   }

   public static String getProxyServerUsername() {
      return proxyServerUsername;
   }

   public static void setProxyServerUsername(String proxyServerUsername) {
      RuntimeOptions.proxyServerUsername = proxyServerUsername;
   }

   public static String getProxyServerPassword() {
      return proxyServerPassword;
   }

   public static void setProxyServerPassword(String proxyServerPassword) {
      RuntimeOptions.proxyServerPassword = proxyServerPassword;
   }

   public static void setPortalUsername(String portalUsername) {
      RuntimeOptions.portalUsername = portalUsername;
   }

   public static void setProxyServerUsed(boolean proxyServerUsed) {
      RuntimeOptions.proxyServerUsed = proxyServerUsed;
   }

   public static void setProxyServerAddress(String proxyServerAddress) {
      RuntimeOptions.proxyServerAddress = proxyServerAddress;
   }

   public static void setProxyServerPort(String proxyServerPort) {
      RuntimeOptions.proxyServerPort = proxyServerPort;
   }

   public static Double getAspectRatio() {
      // Returns null unless the "aspect-ratio" option was given.
      return aspectRatio;
   }
}

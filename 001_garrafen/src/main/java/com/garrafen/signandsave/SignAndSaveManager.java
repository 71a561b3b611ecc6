package com.garrafen.signandsave;

import com.garrafen.autoupdater.AutoUpdater;
import com.garrafen.proscript.AbstractInputListener;
import com.garrafen.proscript.Capabilities;
import com.garrafen.proscript.CoordinateRange;
import com.garrafen.proscript.Device;
import com.garrafen.proscript.DeviceManager;
import com.garrafen.proscript.DeviceNotificationListener;
import com.garrafen.proscript.Display;
import com.garrafen.proscript.RegionButton;
import com.garrafen.proscript.RegionContainer;
import com.garrafen.proscript.Screen;
import com.garrafen.proscript.Version;
import com.garrafen.proscript.input.ButtonEvent;
import com.garrafen.proscript.input.ButtonPress;
import com.garrafen.proscript.input.Coordinate;
import com.garrafen.signandsave.exporters.Exporter;
import com.garrafen.signandsave.resources.Resources;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.XMLFormatter;

import javax.swing.JDialog;

import joptsimple.OptionParser;
import joptsimple.OptionSet;

/**
 * This class acts as the business logic for the overall application and the UI
 * @see SignAndSave
 */
public class SignAndSaveManager extends AbstractInputListener
        implements DeviceNotificationListener {

    private final static Logger LOGGER = Logger.getLogger(SignAndSaveManager.class.getName());

    private final SignAndSave signAndSave;
    private Device connectedDevice;

    private static SignAndSaveCoordinateRange deviceRange;
    private final DrawingThread drawingThread;
    private static File logFile;
    private static ResourceBundle msgs;
    private static Locale locale;
    private boolean deviceDisconnected = false;
    private boolean isLetterBoxed = false;
    private DeviceDisconnectingDialog deviceDisconnectedMessage = null;
    private JDialog dialog = new JDialog();

    private static AutoUpdater updater;

    private Timer timer;
    private TimestampUpdater task;
    private String previousAnnotation = "";
    private boolean previousTimestamp = false;

    /**
     * Parses command line arguments and starts the application
     * @param args the command line arguments
     */
    public static void main(String[] args) {

        // force quitting on macOS
        System.setProperty("apple.eawt.quitStrategy", "CLOSE_ALL_WINDOWS");

        // load our localized resources bundle
        locale = Locale.getDefault(); // work out what locale/language we are using
        msgs = ResourceBundle.getBundle("com.garrafen.signandsave.intl.Strings", locale);

        initializeLogging();

        OptionSet options = parseArgs(args);
        if (!options.has("skip-preferences")) {
            if (options.has("preferences-file")) {
                // we have a preferences file (which may or may not exist)
                RuntimeOptions.loadProperties(((File) options.valueOf("preferences-file")));
            } else {
                // no preferences file was specified on the command line
                RuntimeOptions.loadProperties();
            }
        }

        // parse any/all command line options as overrides to our config file preferences 
        RuntimeOptions.parseCommandLine(options);
 
        // print out the settings to the log, in case of any sort of debugging
        LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.runtimeconfig")
                + "\n{0}", RuntimeOptions.getDescription());

        SignAndSaveManager manager = new SignAndSaveManager();

        manager.startDrawingThread();

    }

    void resetConnectDevice() {
        try {
            if (connectedDevice != null) {
                connectedDevice.restoreDefaultRegions();
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.resetdevice"), ex);
        }
    }

    public SignAndSaveManager() {

        signAndSave = new SignAndSave(this);
        if (!RuntimeOptions.isNoGUI()) {
            signAndSave.setVisible(true);
        }
        initializeAutoUpdater();

        timer = new Timer(true);

        Timer timer3 = new Timer(true);
        timer3.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                safeToDraw = true;
            }
        }, 0, 100);

        task = new TimestampUpdater(signAndSave, null);
        timer.scheduleAtFixedRate(task, 0, 1000);

        registerForDeviceUpdates();
        rebuildDeviceList();

        drawingThread = new DrawingThread(signAndSave);
        updateAnnotationData();

    }

    private void startDrawingThread() {
        Thread thread = new Thread(drawingThread);
        thread.setName("Signature Drawing Thread");
        thread.start();
    }

    /**
     * Prints out the full command line argument documentation and usage
     * information, done when help was requested
     */
    private static void printArgs() {
        System.out.println(msgs.getString("signandsave.cli.usage"));
        System.out.println("  -o, --output-file    " + msgs.getString("signandsave.cli.outputfiledesc"));
        System.out.println("  -e, --exporter       " + msgs.getString("signandsave.cli.exporterdesc"));
        System.out.println("  -p, --plugin         " + msgs.getString("signandsave.cli.plugindesc"));
        System.out.println("  -a, --annotation     " + msgs.getString("signandsave.cli.annotation"));
        System.out.println("  -w, --txt-color     " + msgs.getString("signandsave.cli.textcolordesc"));
        System.out.println("  -f,--fg-color        " + msgs.getString("signandsave.cli.fgcolordesc"));
        System.out.println("  -b,--bg-color        " + msgs.getString("signandsave.cli.bgcolordesc"));
        System.out.println("  -t,--bg-trans        " + msgs.getString("signandsave.cli.bgtransdesc"));
        System.out.println("  -z,--zoom            " + msgs.getString("signandsave.cli.zoomdesc"));
        System.out.println("  -d,--max-dimension   " + msgs.getString("signandsave.cli.maxdimdesc"));
        System.out.println("  -l,--line-thickness  " + msgs.getString("signandsave.cli.linethickdesc"));
        System.out.println("  -h,--help            " + msgs.getString("signandsave.cli.helpdesc"));
        System.out.println("  --hide-options       " + msgs.getString("signandsave.cli.hideoptionsdesc"));
        System.out.println("  --hide-buttons       " + msgs.getString("signandsave.cli.hidebuttonsdesc"));
        System.out.println("  --lock-colors        " + msgs.getString("signandsave.cli.lockcolorsdesc"));
        System.out.println("  --pen-style          " + msgs.getString("signandsave.cli.penstyledesc"));
        System.out.println("  --askuse=(on|off)    " + msgs.getString("signandsave.cli.askuse"));
        System.out.println("  --timestamp=(on|off) " + msgs.getString("signandsave.cli.timestampdesc"));
        System.out.println("  --crop=(on|off)      " + msgs.getString("signandsave.cli.cropdesc"));
        System.out.println("  --smooth=(on|off)    " + msgs.getString("signandsave.cli.smoothdesc"));
        System.out.println("  --dev-btns=(on|off)  " + msgs.getString("signandsave.cli.devbtnsdesc"));
        System.out.println("  --suppress-disconnect=(on|off) " + msgs.getString("signandsave.cli.suppressdisconnect"));
        System.out.println("  --autosave=(on|off)  " + msgs.getString("signandsave.cli.autosavedesc"));
        System.out.println("  --ontop=(on|off)     " + msgs.getString("signandsave.cli.ontopdesc"));
        System.out.println("  --autosave-pattern   " + msgs.getString("signandsave.cli.aspatterndesc"));
        System.out.println("  --autosave-path      " + msgs.getString("signandsave.cli.aspathdesc"));
        System.out.println("  --autosave-exporter  " + msgs.getString("signandsave.cli.asexporterdesc"));
        System.out.println("  --autosave-seq-num   " + msgs.getString("signandsave.cli.asseqnumdesc"));
        System.out.println("  --preferences-file   " + msgs.getString("signandsave.cli.preffiledesc"));
        System.out.println("  --skip-preferences   " + msgs.getString("signandsave.cli.skipprefsdesc"));
        System.out.println("  --no-gui             " + msgs.getString("signandsave.cli.nogui"));
        System.out.println("  --dpi                " + msgs.getString("signandsave.cli.dpi"));
        System.out.println("  --stdout             " + msgs.getString("signandsave.cli.stdout"));

        System.out.println();
        System.out.println(msgs.getString("signandsave.cli.exporters"));
        for (Exporter exporter : ExporterLoader.getExporters()) {
            if (exporter.supported()) {
                String name = exporter.getClass().getName();
                String s = name.substring(name.lastIndexOf((int) '.') + 1);
                System.out.println("   " + s + " -- " + exporter.getDescription());
            }
        }

        System.out.println();
        System.out.println(msgs.getString("signandsave.cli.penstyles"));
        System.out.println("   InkWell");
        System.out.println("   Chisel");
        System.out.println("   Plain");
    }

    /**
     * Parses the command line argument using the JOpt library with a custom
     * definition. The output file and exporter are required when the plugin
     * option is given.
     *
     * @param args the command line argument strings
     * @return the OptionSet for the command line arguments for further
     * processing and examining values
     */
    private static OptionSet parseArgs(String[] args) {
        OptionParser parser = new OptionParser("?");
        parser.acceptsAll(Arrays.asList("plugin", "p"));

        parser.accepts("stdout");

        parser.acceptsAll(Arrays.asList("output-file", "o"))
                .requiredIf("plugin")
                .withRequiredArg()
                .ofType(File.class);
        parser.acceptsAll(Arrays.asList("exporter", "e"))
                .requiredIf("plugin")
                .withRequiredArg()
                .ofType(Exporter.class);
        parser.acceptsAll(Arrays.asList("annotation", "a"))
                .withRequiredArg()
                .ofType(String.class);
        parser.acceptsAll(Arrays.asList("txt-color", "w"))
                .withRequiredArg()
                .ofType(ColorWrapper.class);
        parser.acceptsAll(Arrays.asList("fg-color", "f"))
                .withRequiredArg()
                .ofType(ColorWrapper.class);
        parser.acceptsAll(Arrays.asList("bg-color", "b"))
                .withRequiredArg()
                .ofType(ColorWrapper.class);
        parser.acceptsAll(Arrays.asList("bg-trans", "t"));
        parser.acceptsAll(Arrays.asList("zoom", "z"))
                .withRequiredArg()
                .ofType(Integer.class);
        parser.acceptsAll(Arrays.asList("max-dimension", "d"))
                .withRequiredArg()
                .ofType(Integer.class);
        parser.acceptsAll(Arrays.asList("line-thickness", "l"))
                .withRequiredArg()
                .ofType(Integer.class);
        parser.acceptsAll(Arrays.asList("help", "h"));
        parser.accepts("hide-options");
        parser.accepts("hide-buttons");
        parser.accepts("lock-colors");
        parser.accepts("pen-style").withRequiredArg();
        parser.accepts("askuse").withOptionalArg().ofType(OnOffArgType.class);
        parser.accepts("timestamp").withOptionalArg().ofType(OnOffArgType.class);
        parser.accepts("crop").withOptionalArg().ofType(OnOffArgType.class);
        parser.accepts("smooth").withOptionalArg().ofType(OnOffArgType.class);
        parser.accepts("ontop").withOptionalArg().ofType(OnOffArgType.class);
        parser.accepts("autosave").withOptionalArg().ofType(OnOffArgType.class);
        parser.accepts("dev-btns").withOptionalArg().ofType(OnOffArgType.class);
        parser.accepts("autosave-pattern").withRequiredArg();
        parser.accepts("autosave-path").withRequiredArg().ofType(File.class);
        parser.accepts("autosave-exporter").withRequiredArg().ofType(Exporter.class);
        parser.accepts("preferences-file").withRequiredArg().ofType(File.class);
        parser.accepts("skip-preferences");
        parser.accepts("autosave-seq-num").withRequiredArg().ofType(Integer.class);

        parser.accepts("no-gui");
        parser.accepts("dpi").withRequiredArg().ofType(Integer.class);
        parser.accepts("aspect-ratio").withRequiredArg().ofType(Double.class);

        OptionSet options = parser.parse(args);
        if (options.has("help") || options.has("?")) {
            printArgs();
            System.exit(1);
        }
        // handle special argument checks for autosave
        if (options.has("autosave") && ((OnOffArgType) options.valueOf("autosave")).isOn()) {
            if (!options.has("autosave-pattern") || !options.has("autosave-path") || !options.has("autosave-exporter")) {
                throw new IllegalArgumentException(msgs.getString("signandsave.errors.autosavemissingargs"));
            }
        }

        if (options.has("zoom") && options.has("max-dimension")) {
            throw new IllegalArgumentException(msgs.getString("signandsave.errors.zoomdimerror"));
        }

        return options;
    }

    /**
     * Readies the logging subsystem for its role of deciding where logging
     * messages from other libraries and parts of the class files themselves
     * will go. Puts this into a temporary file.
     */
    private static void initializeLogging() {
        try {
            logFile = File.createTempFile("garrafen-sign-and-save", ".log");

            logFile.deleteOnExit();

            LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.creatinglogfile"), logFile.getAbsolutePath());
            Handler handler = new FileHandler(logFile.getAbsolutePath());

            handler.setFormatter(new XMLFormatter());
            handler.setLevel(Level.INFO);

            Logger rootLogger = LogManager.getLogManager().getLogger("");
            Handler[] handlers = rootLogger.getHandlers();
            for (Handler h : handlers) {
                rootLogger.removeHandler(h);
            }
            rootLogger.addHandler(handler);

            LOGGER.info(msgs.getString("signandsave.cli.initedlogging"));

            Properties buildProperties = loadBuildProperties();
            LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.verisoninfo"),
                    new Object[]{
                        buildProperties.getProperty("version.major")
                        + "." + buildProperties.getProperty("version.minor")
                        + "." + buildProperties.getProperty("version.release"),
                        buildProperties.getProperty("build.date"),
                        DeviceManager.getLibraryVersion(), DeviceManager.getLibraryBuildDate(),
                        DeviceManager.getWrapperVersion(), DeviceManager.getWrapperBuildDate(),
                        "N/A", "N/A"});

            LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.runtimeinfo"),
                    new Object[]{System.getProperty("os.name"), System.getProperty("os.version"),
                        System.getProperty("os.arch"), System.getProperty("java.vendor"),
                        System.getProperty("java.version")});

        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.loghandlerexception"), ex);
        }
    }

    /**
     * Given the name of an embedded resource, convert that resource to a
     * base-64 encoded string suitable for sending in properties
     *
     * @param resource the resource to convert
     * @return a base-64 encoded string for the resource, empty if unavailable
     */
    private static String embeddedResourceToBase64(String resource) {
        try (InputStream ris = Resources.class.getResourceAsStream(resource); ByteArrayOutputStream baos = new ByteArrayOutputStream();) {
            if (ris == null) {
                return "";
            }
            int read;
            byte[] buff = new byte[4096];
            while ((read = ris.read(buff)) >= 0) {
                baos.write(buff, 0, read);
            }
            return Base64.getEncoder().encodeToString(baos.toByteArray());
        } catch (IOException ex) {
            return "";
        }
    }

    /**
     * Loads the build properties (version and build date), which are used for
     * logging and to identify ourselves to the software update server.
     *
     * @return properties object containing the piped-in properties file
     */
    private static Properties loadBuildProperties() {

        Properties properties = new Properties();
        try (InputStream input = SignAndSaveManager.class.getResourceAsStream("signandsave.properties")) {
            properties.load(input);
        } catch (IOException io) {
            properties.setProperty("version.major", "0");
            properties.setProperty("version.minor", "0");
            properties.setProperty("version.release", "0");
            properties.setProperty("build.date", "0000-00-00 00:00:00");
        }

        return properties;
    }

    /**
     * Obtain the path to the exe that originally started this process.
     * Important because for portability, we want to launch THIS exe, not
     * potentially a system-wide installed executable found in path
     *
     * @return the path to this exe file as a string
     */
    private static String getWindowsExePath() {
        String path = null;
        try {
            path = URLDecoder.decode(SignAndSaveManager.class.getProtectionDomain().getCodeSource().getLocation().getPath(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(SignAndSaveManager.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (path != null && path.contains(".exe")) {
            if (path.startsWith("file:///")) {
                path = path.substring(8); // remove "file:///" from the start
            } else if (path.startsWith("file:/")) {
                path = path.substring(6); // remove "file:/" from the start
            }
            String exePath = path.substring(0, path.lastIndexOf(".exe") + 4);
            return new File(exePath).getAbsolutePath();
        } else {
            return new File("SignAndSave.exe").getAbsolutePath();
        }
    }

    /**
     * Sets up the auto updater and checks for updates on a background thread.
     * The updater needs some properties about where the software is hosted
     * and also some friendly names for App Name and Description.
     */
    private static void initializeAutoUpdater() {
        Properties buildProperties = loadBuildProperties();

        Properties updProps = new Properties();
        updProps.setProperty("service.url", "https://updates.signpad.example/releases");
        updProps.setProperty("project.name", "scriptouch-signandsave");
        updProps.setProperty("project.icon", embeddedResourceToBase64("icon.png"));
        updProps.setProperty("project.license", embeddedResourceToBase64("license.rtf"));
        updProps.setProperty("project.log", logFile.getAbsolutePath());
        updProps.setProperty("friendly.name", "ScripTouch Sign and Save");
        updProps.setProperty("friendly.description", "Allows you to sign and save signatures into common applications using your ScripTouch signature pad.");
        updProps.setProperty("version.major", buildProperties.getProperty("version.major"));
        updProps.setProperty("version.minor", buildProperties.getProperty("version.minor"));
        updProps.setProperty("version.release", buildProperties.getProperty("version.release"));
        updProps.setProperty("version.date", buildProperties.getProperty("build.date"));

        if (System.getProperty("os.name").toLowerCase().contains("win")) {
            // windows
            updProps.setProperty("artifact.name", "scriptouch-signandsave-windows.exe");
            updProps.setProperty("restart.command", getWindowsExePath());
        } else if (System.getProperty("os.name").toLowerCase().contains("mac")) {
            // macOS
            updProps.setProperty("artifact.name", "scriptouch-signandsave-mac.dmg");
            updProps.setProperty("restart.command", "/Applications/ScripTouch Sign and Save.app/Contents/MacOS/universalJavaApplicationStub.sh");
        } else if (new File("/etc/lsb-release").exists()) {
            // debian-based linux (ubuntu, etc)
            updProps.setProperty("artifact.name", "scriptouch-signandsave-debian.deb");
            updProps.setProperty("restart.command", "/usr/bin/scriptouch-signandsave");
        } else if (new File("/etc/redhat-release").exists()) {
            // redhat based linux (fedora, etc)
            updProps.setProperty("artifact.name", "scriptouch-signandsave-redhat.rpm");
            updProps.setProperty("restart.command", "/usr/bin/scriptouch-signandsave");
        } else {
            // unknown, fall back to windows
            updProps.setProperty("artifact.name", "scriptouch-signandsave-windows.exe");
            updProps.setProperty("restart.command", getWindowsExePath());
        }
        LOGGER.log(Level.INFO, "Detected artifact name: {0}", updProps.getProperty("artifact.name"));
        LOGGER.log(Level.INFO, "Detected restart command: {0}", updProps.getProperty("restart.command"));

        updProps.setProperty("library.0.name", "Garrafen ProScript Java Library");
        updProps.setProperty("library.0.version", DeviceManager.getWrapperVersion());
        updProps.setProperty("library.0.website", "http://signpad.example");
        updProps.setProperty("library.0.license", "Proprietary");
        updProps.setProperty("library.0.description", "Allows communication with ProScript ScripTouch Signature digitizers from Java.");

        updProps.setProperty("library.1.name", "Garrafen EasyScript Java Library");
        updProps.setProperty("library.1.version", "3.4.71");
        updProps.setProperty("library.1.website", "http://signpad.example");
        updProps.setProperty("library.1.license", "Proprietary");
        updProps.setProperty("library.1.description", "Allows communication with EasyScript ScripTouch Signature digitizers from Java.");

        updProps.setProperty("library.2.name", "jopt-simple");
        updProps.setProperty("library.2.version", "5.0.4");
        updProps.setProperty("library.2.website", "https://pholser.github.io/jopt-simple/");
        updProps.setProperty("library.2.license", "MIT License");
        updProps.setProperty("library.2.description", "Allows ScripTouch Sign and Save to parse command line options.");

        updProps.setProperty("library.3.name", "Google Gson");
        updProps.setProperty("library.3.version", "2.8.5");
        updProps.setProperty("library.3.website", "https://github.com/google/gson");
        updProps.setProperty("library.3.license", "Apache 2.0 License");
        updProps.setProperty("library.3.description", "Allows ScripTouch Sign and Save to understand JSON.");

        updProps.setProperty("library.4.name", "Apache Commons Codec");
        updProps.setProperty("library.4.version", "1.11");
        updProps.setProperty("library.4.website", "https://commons.apache.org/proper/commons-codec/");
        updProps.setProperty("library.4.license", "Apache License");
        updProps.setProperty("library.4.description", "Encodes data in different formats.");

        try {
            updater = new AutoUpdater(updProps);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Unable to start autoupdater.", ex);
        }

        Runnable r = () -> {
            try {
                if (updater.shouldCheckForUpdates()) {
                    LOGGER.log(Level.INFO, "Checking for updates.");
                    if (updater.checkForUpdates()) {
                        LOGGER.log(Level.INFO, "Update available.");
                        if (updater.shouldShowUpdateDialog()) {
                            LOGGER.log(Level.INFO, "Showing update");
                            updater.showUpdateDialog(null);
                        } else {
                            LOGGER.log(Level.INFO, "Not supposed to notify user for this version.");
                        }
                    } else {
                        LOGGER.log(Level.INFO, "No updates available.");
                    }
                } else {
                    LOGGER.log(Level.INFO, "Skipping update check, since we're not supposed to check yet.");
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "There was a problem checking for updates.", ex);
            }
        };
        Thread t = new Thread(r, "Update Checking Thread");
        t.start();
    }

    /**
     * We are a device notification listener, that is we want to get messages
     * about devices coming and going
     */
    private void registerForDeviceUpdates() {
        DeviceManager.registerDeviceListener(this);
    }

    private static boolean isEasyScriptMacWorkaround(Device d) {
        if (System.getProperty("os.name").toLowerCase().startsWith("mac") && d.getVendorId() == 0x18FB) {
            switch (d.getProductId()) {
                case 0x01C0:
                case 0x01C1:
                case 0x01C2:
                case 0x01C3:
                case 0x01C4:
                case 0x01C5:
                case 0x01C6:
                case 0x01C9:
                case 0x01CA:
                case 0x01CB:
                case 0x0240:
                case 0x0241:
                case 0x0242:
                case 0x0243:
                case 0x0244:
                case 0x0245:
                case 0x0246:
                    return true;
            }
        }
        return false;
    }

    /**
     * Runs when a new device is selected.
     *
     * @param device The device to connect to
     * @throws IOException on IO errors
     */
    public void connect(Device device) throws IOException {
        LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.connecting"),
                new Object[]{device.getPath(), device.getManufacturer(), device.getModel(),
                    Integer.toHexString(device.getVendorId()), Integer.toHexString(device.getProductId())});

        // if we think we have a currently connected device, close it
        if (connectedDevice != null) {
            LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.reconnect"),
                    new Object[]{device.getPath(), connectedDevice.getPath()});

            disconnect();
        }
        isLetterBoxed = false;

        if (!isEasyScriptMacWorkaround(device)) {
            // if it's not the EasyScript on MacOS workaround, continue as usual

            device.open();
            try {
                deviceRange = new SignAndSaveCoordinateRange(device.getCoordinateRange());
            } catch (IOException ex) {
                // no big deal, just means they have older firmware
                LOGGER.log(Level.WARNING, "Device has really old firmware, can't get device coordintae range.", ex);
                deviceRange = null;
            }

            // now that we're connected, gather some information about what we're connected to
            Version version = device.getVersionInfo();
            Display displayInfo = device.getDisplayInfo();

            device.clearScreen();
            LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.connected"),
                    new Object[]{device.getPath(), device.getUuidString()});
            LOGGER.log(Level.INFO, "{0}", version);
            LOGGER.log(Level.INFO, "{0}", displayInfo);
            if (deviceRange != null) {
                LOGGER.log(Level.INFO, "{0}", deviceRange);
            }

            Capabilities capabilities = null;
            try {
                capabilities = device.getCapabilities();
            } catch (IOException ex) {
                // no big deal, capabilities are optional
            }

            signAndSave.setDeviceDisplaySize(displayInfo.getWidth(), displayInfo.getHeight(), capabilities);

            connectedDevice = device;

            try {
                if (capabilities != null && capabilities.getDisplayId() != 0x00 && capabilities.getDisplayId() != 0x01 && capabilities.getSupportsScreensResources()) {
                    task.setDevice(device);
                    if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
                        clearTimestamp();
                        deviceRange = letterboxDevice(device);
                    } else {
                        device.setActiveScreen(2);
                        Thread.sleep(100);
                        updateAnnotationData();
                    }
                }
            } catch (IOException | InterruptedException ex) {
                // device failed to letterbox, so ignore it
                LOGGER.log(Level.WARNING, "Device failed to set up for desired aspect ratio.", ex);
            }

            device.registerInputListener(this);
            device.setRunMode(2);

            // finally create a background thread to read from this device
            Thread t = new Thread(new DeviceReadThread(device));
            t.setName("Device Reading Thread - " + device.getPath());
            t.start();

            String firmwareVersion = Integer.toHexString(version.getFirmwareVersionMajor()) + "."
                    + Integer.toHexString(version.getFirmwareVersionMinor()) + "."
                    + Integer.toHexString(version.getFirmwareVersionRelease());

            signAndSave.setConnected(msgs.getString("signandsave.gui.connectedto") + " " + device.getModel(),
                    msgs.getString("signandsave.gui.firmwareversion") + " " + firmwareVersion);
        } else {
            // EasyScript devices on macOS are not opened; just show the device with a default display size
            signAndSave.setConnected(msgs.getString("signandsave.gui.connectedto") + " " + device.getModel(), "");
            signAndSave.setDeviceDisplaySize(240, 64, null);
        }
    }

    void disconnect() throws IOException {
        task.setDevice(null);
        if (connectedDevice != null) {
            // we have a device connected
            if (connectedDevice.isOpen()) {
                LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.disconnecting"), connectedDevice.getPath());
                connectedDevice.unregisterInputListener(this);

                // restore the default regions
                if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
                    resetConnectDevice();
                }
                clear();

                connectedDevice.close();
            } else {
                // device exists but isn't open...we'll just clean up
                LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.alreadyclosed"), connectedDevice.getPath());
            }
            connectedDevice = null;
            deviceRange = null;
        } else {
            LOGGER.info(msgs.getString("signandsave.cli.nodevice"));
        }
    }

    public void clear() {
        if (connectedDevice != null && connectedDevice.isOpen()) {
            try {
                connectedDevice.clearScreen();
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.clearscreen"), ex);
            }
        }
    }

    /**
     * Toggle the letterboxing. We letterbox using Screens functionality: the
     * regions are created and written (see letterboxDevice) and finally a
     * screen is created that lists all of those regions in order.
     */
    void applyLetterboxing() {
        if (connectedDevice != null) {
            try {
                isLetterBoxed = false;
                if (!RuntimeOptions.isDisableAspect()) {
                    clearAnnotationData();
                    deviceRange = letterboxDevice(connectedDevice);
                } else {

                    resetConnectDevice();
                    connectedDevice.setActiveScreen(2);
                    try {
                        deviceRange = new SignAndSaveCoordinateRange(connectedDevice.getCoordinateRange());
                        updateAnnotationData();
                    } catch (IOException ex) {
                        // no big deal, just means they have older firmware
                        LOGGER.log(Level.WARNING, "Device has really old firmware, can't get device coordintae range.", ex);
                        deviceRange = null;
                    }

                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.letterbox"), ex);
            }
        }
    }

    private void clearAnnotation() {
        if (connectedDevice != null) {
            int timestampSize = connectedDevice.getTextHeight(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (!"".equals(previousAnnotation)) {
                try {
                    int width = connectedDevice.getTextWidth(previousAnnotation);
                    int height = connectedDevice.getTextHeight(previousAnnotation);

                    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D graph = image.createGraphics();
                    graph.setBackground(Color.WHITE);
                    graph.clearRect(0, 0, width, height);
                    if (previousTimestamp) {
                        connectedDevice.writeImage(0, connectedDevice.getDisplayInfo().getHeight() - timestampSize - height, image);
                    } else {
                        connectedDevice.writeImage(0, connectedDevice.getDisplayInfo().getHeight() - height, image);
                    }

                } catch (IOException ignored) {

                }
            }
        }
    }

    private void clearTimestamp() {
        task.clearTimestamp();
        timer.cancel();
        task.resetTask();
    }

    private void clearAnnotationData() {
        clearAnnotation();
        clearTimestamp();
    }

    void updateAnnotationData() {
        if ((RuntimeOptions.isDisableAspect() || (RuntimeOptions.getAspectRatio() == null)) && (connectedDevice != null)) {
            try {
                Capabilities capabilities = connectedDevice.getCapabilities();
                if (capabilities.getDisplayId() != 0x00 && capabilities.getDisplayId() != 0x01 && capabilities.getSupportsScreensResources()) {
                    clearAnnotationData();
                    updateAnnotation();
                }
            } catch (IOException ex) {
                previousAnnotation = RuntimeOptions.getAnnotation();
                return;
            }
        }
        toggleTimestampTimer();
    }

    private void updateAnnotation() {
        if ((connectedDevice != null) && !"".equals(RuntimeOptions.getAnnotation()) && getSafeToDraw()) {
            try {
                int annotionSize = connectedDevice.getTextHeight(RuntimeOptions.getAnnotation());
                int timestampSize = connectedDevice.getTextHeight(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

                if (RuntimeOptions.isTimestamp()) {
                    connectedDevice.drawText(RuntimeOptions.getAnnotation(), 0, connectedDevice.getDisplayInfo().getHeight() - timestampSize - annotionSize, 0, false);
                } else {
                    connectedDevice.drawText(RuntimeOptions.getAnnotation(), 0, connectedDevice.getDisplayInfo().getHeight() - annotionSize, 0, false);
                }
            } catch (IOException ignored) {

            }
        }
        previousAnnotation = RuntimeOptions.getAnnotation();
    }

    private void toggleTimestampTimer() {
        timer.cancel();
        task.resetTask();
        if (signAndSave.isVisible()) {
            if (RuntimeOptions.isTimestamp()) {
                timer = new Timer(true);
                TimestampUpdater updater;
                if (connectedDevice != null) {
                    try {
                        Capabilities capabilities = connectedDevice.getCapabilities();
                        if (capabilities.getDisplayId() != 0x00 && capabilities.getDisplayId() != 0x01 && capabilities.getSupportsScreensResources() && !isLetterBoxed) {
                            updater = new TimestampUpdater(signAndSave, connectedDevice);
                        } else {
                            updater = new TimestampUpdater(signAndSave, null);
                        }
                    } catch (IOException ignored) {
                        updater = new TimestampUpdater(signAndSave, null);
                    }
                } else {
                    updater = new TimestampUpdater(signAndSave, null);
                }
                task = updater;
                timer.scheduleAtFixedRate(task, 0, 1000);
            }
        }
        previousTimestamp = RuntimeOptions.isTimestamp();
    }

    private SignAndSaveCoordinateRange letterboxDevice(Device device) throws IOException {
        double aspectRatio = RuntimeOptions.getAspectRatio();
        // height to width ratio of a 240x64 display
        double ar = 0.2666;

        CoordinateRange range = device.getCoordinateRange();
        Display display = device.getDisplayInfo();

        // we need to figure out the bounding box of the work area, which inside our letterbox
        double xMin = 0;
        double yMin = 0;

        double xMax = 240.0;
        double yMax = 64.0;

        double fit = ar / aspectRatio;
        boolean orientationIsTopBottom = false;
        double margin = 0;
        device.restoreDefaultRegions();

        if (fit > 1) {
            // device is relatively too short for the aspect ratio needed/given
            orientationIsTopBottom = true;
            // figure out how much "margin" we have that should have black in it, this is top+bottom (i.e. in pixels)
            margin = (display.getHeight() - (display.getHeight() / fit)) / 2.0;

            // the allowable work area for x is the full device range
            xMin = range.getXMin();
            xMax = range.getXMax();

            // for the Y range, we subtract the top area and the bottom area
            yMin = ((0 + margin) / display.getHeight()) * range.getYMax();
            yMax = ((display.getHeight() - margin) / display.getHeight()) * range.getYMax();
        } else if (fit < 1) {
            // device is relatively too skinny for the aspect ratio needs given
            orientationIsTopBottom = false;
            // figure out how much "margin" we have that should have black in it, this is left and right (i.e. in pixels)
            margin = (display.getWidth() - (display.getWidth() * fit)) / 2.0;

            // the allowable work area for y is the full device range
            yMin = range.getYMin();
            yMax = range.getYMax();

            // we then want to subtract the left and right borders for the x range
            xMin = ((0 + margin) / display.getWidth()) * range.getXMax();
            xMax = ((display.getWidth() - margin) / display.getWidth()) * range.getXMax();
        }

        SignAndSaveCoordinateRange customRange = new SignAndSaveCoordinateRange((int) xMin, (int) xMax, (int) yMin, (int) yMax);

        // size our buttons (really region buttons) for what they'll need
        // to display some text in there, with one extra character of bordering
        int desiredSizeButton = (("Cancel".length() + 1) * display.getTextWidth());

        // region 1 is the drawing area covering the whole display
        RegionContainer region1 = new RegionContainer();
        region1.setNumber(1);
        region1.setX1(0);
        region1.setX2(display.getWidth() - 1);
        region1.setY1(0);
        region1.setY2(display.getHeight() - 1);
        region1.setVisible(true);
        region1.setColorBackground(Color.WHITE);
        region1.setColorForeground(Color.BLACK);
        region1.setDecode(true);
        region1.setInkEnabled(true);
        region1.setVisible(true);
        region1.setOutputToHost(true);

        // region 2 is a filled area for black (top or left)
        RegionContainer blundr1 = new RegionContainer();
        blundr1.setNumber(2);
        if (orientationIsTopBottom) {
            blundr1.setX1(0);
            blundr1.setX2(display.getWidth() - 1);
            blundr1.setY1(0);
            blundr1.setY2((int) margin);
        } else {
            blundr1.setX1(0);
            blundr1.setX2((int) margin);
            blundr1.setY1(0);
            blundr1.setY2(display.getHeight() - 1);
        }
        blundr1.setVisible(true);
        blundr1.setColorBackground(Color.BLACK);
        blundr1.setColorForeground(Color.BLACK);
        blundr1.setDecode(false);
        blundr1.setInkEnabled(false);
        blundr1.setVisible(true);
        blundr1.setOutputToHost(true);

        // region 5 is a filled area for black (bottom or right)
        RegionContainer blundr2 = new RegionContainer();
        blundr2.setNumber(5);
        if (orientationIsTopBottom) {
            blundr2.setX1(0);
            blundr2.setX2(display.getWidth() - 1);
            blundr2.setY1((int) (display.getHeight() - 1 - margin));
            blundr2.setY2(display.getHeight() - 1);
        } else {
            blundr2.setX1((int) (display.getWidth() - 1 - margin));
            blundr2.setX2(display.getWidth() - 1);
            blundr2.setY1(0);
            blundr2.setY2(display.getHeight() - 1);
        }
        blundr2.setVisible(true);
        blundr2.setColorBackground(Color.BLACK);
        blundr2.setColorForeground(Color.BLACK);
        blundr2.setDecode(false);
        blundr2.setInkEnabled(false);
        blundr2.setVisible(true);
        blundr2.setOutputToHost(true);

        // region 3 is the OK button region
        RegionButton region3 = new RegionButton();
        region3.setNumber(0x03);
        region3.setX1(10);
        region3.setCaption("Ok");

        region3.setConfirmOnSelect(true);
        region3.setClearOnSelect(false);

        // region 4 is the CANCEL button region
        RegionButton region4 = new RegionButton();
        region4.setNumber(0x04);
        region4.setX1(190);
        region4.setCaption("Cancel");
        region4.setClearOnSelect(true);
        region4.setConfirmOnSelect(false);

        region3.setY1(0);
        region3.setY2((int) (display.getTextHeight() + ((display.getTextHeight() / 4.0) * 3.0)));
        region3.setX2(region3.getX1() + desiredSizeButton);
        region3.setColorBackground(Color.WHITE);
        region3.setColorForeground(Color.BLACK);
        region3.setVisible(true);
        region3.setDecode(true);
        region3.setEnabled(true);
        region3.setHighlightOnSelect(true);
        region3.setHasFrame(true);
        region3.setOutputToHost(true);
        region3.setUseResource(false);

        region4.setY1(0);
        region4.setY2((int) (display.getTextHeight() + ((display.getTextHeight() / 4.0) * 3.0)));
        region4.setX2(region4.getX1() + desiredSizeButton);
        region4.setColorBackground(Color.WHITE);
        region4.setColorForeground(Color.BLACK);
        region4.setVisible(true);
        region4.setDecode(true);
        region4.setEnabled(true);
        region4.setHighlightOnSelect(true);
        region4.setHasFrame(true);
        region4.setOutputToHost(true);
        region4.setUseResource(false);

        // now set up a screen to order our regions
        Screen screen = new Screen();
        screen.setNumber(7);

        screen.addRegion(0x01);
        screen.addRegion(0x02);
        screen.addRegion(0x05);
        screen.addRegion(0x03, 0x07);
        screen.addRegion(0x04, 0x07);

        device.setDeviceRegion(region1);
        device.setDeviceRegion(blundr1);
        device.setDeviceRegion(blundr2);
        device.setDeviceRegion(region3);
        device.setDeviceRegion(region4);
        device.setScreen(screen);
        device.setActiveScreen(7);
        isLetterBoxed = true;

        return customRange;
    }

    private void rebuildDeviceList() {
        LOGGER.info(msgs.getString("signandsave.cli.rebuilding"));
        // now rebuild the device list
        signAndSave.clearDevices();

        int counter = 0;
        try {
            for (Device device : DeviceManager.getAttachedDevices()) {
                LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.founddevice"),
                        new Object[]{device.getPath(), device.getManufacturer(), device.getModel(),
                            Integer.toHexString(device.getVendorId()), Integer.toHexString(device.getProductId())});
                counter++;
                // name the device by its number and model rather than its internal path
                String displayDeviceName = counter + "-" + device.getModel();
                signAndSave.addDevice(displayDeviceName, device);
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.problemreadinglist"), ex);
        }
    }

    @Override
    public void receiveDeviceAttachedNotification(String type, Device device) {
        LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.deviceattached"), type);
        if (deviceDisconnected) {
            if (dialog != null) {
                dialog.dispose();
            }
            deviceDisconnected = false;
        }
        rebuildDeviceList();
    }

    @Override
    public void receiveDeviceDetachedNotification(String type, Device device) {
        LOGGER.log(Level.INFO, msgs.getString("signandsave.cli.devicedetached"), type);
        rebuildDeviceList();
    }

    @Override
    public void recieveCoordinateEvent(Coordinate event) {
        setSafeToDraw(false);
        if (connectedDevice == null) {
            return; // must be currently disconnecting
        }
        // scale coordinates to 0..1 using the device range when it is known
        double x;
        double y;
        if (deviceRange != null) {
            int tempX = event.getX();
            int tempY = event.getY();

            if (tempX < deviceRange.getXMin() || tempX > deviceRange.getXMax()) {
                tempX = -1;
            }
            if (tempY < deviceRange.getYMin() || tempY > deviceRange.getYMax()) {
                tempY = -1;
            }
            x = (tempX - deviceRange.getXMin()) / ((double) deviceRange.getXMax() - deviceRange.getXMin());
            y = (tempY - deviceRange.getYMin()) / ((double) deviceRange.getYMax() - deviceRange.getYMin());
        } else {
            x = event.getX() / ((double) 0xFFFF);
            y = event.getY() / ((double) 0xFFFF);
        }
        if (drawingThread != null) {
            drawingThread.addPoint(new Point(x, y, System.currentTimeMillis()));
            if (!event.isPenDown()) {
                drawingThread.addPoint(new Point(-1, -1, System.currentTimeMillis()));
            }
        }
    }
    private static boolean safeToDraw = false;

    static boolean getSafeToDraw() {
        return safeToDraw;
    }

    static void setSafeToDraw(boolean status) {
        safeToDraw = status;
    }

    @Override
    public void receiveButtonEvent(ButtonEvent event) {
        setSafeToDraw(false);
        if (event instanceof ButtonPress) {
            if (event.getRegion() == 0x03) {
                // handle pressing our directly connected ACCEPT button
                signAndSave.deviceAcceptPressed();
            } else if (event.getRegion() == 0x04) {
                // handle pressing our directly connected CLEAR button
                signAndSave.deviceClearPressed();
            }
        }
    }

    static ResourceBundle getMsgs() {
        return msgs;
    }

    public static Locale getLocale() {
        return locale;
    }

    static AutoUpdater getUpdater() {
        return updater;
    }

    /**
     * Always running thread used for drawing points.
     */
    private class DrawingThread implements Runnable {

        private final LinkedBlockingQueue<Point> points;
        private final SignAndSave signAndSave;
        private boolean running;

        DrawingThread(SignAndSave signAndSave) {
            running = true;
            points = new LinkedBlockingQueue<>();
            this.signAndSave = signAndSave;
        }

        void addPoint(Point point) {
            points.add(point);
        }

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            while (running) {
                try {
                    Point p = points.take();
                    if (p.getX() < 0 || p.getY() < 0) {
                        signAndSave.endStroke();
                    } else {
                        signAndSave.addPoint(p);
                    }
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Simple thread responsible for reading an individual device until it is
     * closed, generating events for the business logic and thus down to the UI.
     * Each connected device gets its own reading thread.
     */
    private class DeviceReadThread implements Runnable {

        private final Device device;

        DeviceReadThread(Device device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                while (device.isOpen()) {
                    device.read();
                }

            } catch (IOException ex) {
                // unexpected problem reading, which could mean the device was disconnected
                // but lets just be sure anyway and cleanup
                LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.unexpectedproblem"), ex);
                try {
                    disconnect();
                } catch (IOException ex1) {
                    LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.disconnecting"), ex1);
                }

                // manually tell the UI to disconnect if it doesn't detect it itself    
                signAndSave.setDisconnected();

                deviceDisconnected = true;

                signAndSave.setDeviceDisplaySize(240, 64, null);

                if (!RuntimeOptions.isSuppressDeviceDisconnect()) {
                    if (deviceDisconnectedMessage == null) {
                        deviceDisconnectedMessage = new DeviceDisconnectingDialog();
                    }

                    dialog = deviceDisconnectedMessage.createDialog();
                }

            }
        }
    }

    static SignAndSaveCoordinateRange getDeviceRange() {
        return deviceRange;
    }
}

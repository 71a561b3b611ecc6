package com.garrafen.signandsave;

import com.garrafen.easyscript.CardSwipe;
import com.garrafen.easyscript.Coordinate;
import com.garrafen.easyscript.EasyScript;
import com.garrafen.easyscript.EasyScriptEventListener;
import com.garrafen.easyscript.SignatureInvalidException;
import com.garrafen.easyscript.SignatureMetaData;
import com.garrafen.proscript.Capabilities;
import com.garrafen.proscript.Device;
import com.garrafen.proscript.DeviceManager;
import com.garrafen.signandsave.exporters.Exporter;
import com.garrafen.signandsave.exporters.PNGExporter;
import com.garrafen.signandsave.renderers.Chisel;
import com.garrafen.signandsave.renderers.InkWell;
import com.garrafen.signandsave.renderers.Plain;
import com.garrafen.signandsave.renderers.Renderer;
import com.garrafen.signandsave.resources.Resources;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Main interface, a simple window with signature, options and save.
 */
public class SignAndSave extends JFrame {
    // Constants
    private static final Logger LOGGER = Logger.getLogger(SignAndSave.class.getName());
    /** Height of the settings panel */
    private static final int SETTINGS_HEIGHT     = 30;
    /** Minimum height of the settings panel */
    private static final int SETTINGS_HEIGHT_MIN = SETTINGS_HEIGHT;
    /** Maximum height of the settings panel */
    private static final int SETTINGS_HEIGHT_MAX = SETTINGS_HEIGHT;

    /** Default signature width */
    private int deviceWidth = 240;
    /** Default signature height */
    private int deviceHeight = 64;
    /**The width of the display image, larger when zoomed. */
    private int imageWidth;
    /** The height of the display image, larger when zoomed. */
    private int imageHeight;
    /** The current zoom scale */
    private double scale = 2.5;
    /** The maximum scale of the image */
    private double maxScale = 1.0;
    /** Does the capture device support letterboxing */
    private boolean canLetterbox;
    /** Track if we are connected to a device */
    private boolean connected = false;

    // Current locations
    /** The last accessed directory */
    private File lastFolder;
    /** The last exporter used */
    private transient Exporter lastExporter;
    /** The last name used to export */
    private String lastName;

    // Menu
    private JMenu file;
    private JMenuItem save;
    private JMenuItem saveToClipboard;
    private JMenuItem fileExit;
    // connect submenu
    private JMenu deviceConnect;
    private JMenuItem deviceDisconnect;
    private JMenuItem deviceIdentify;
    // end connect
    private JMenu edit;
    private JCheckBoxMenuItem showSettings;
    private JCheckBoxMenuItem showButtons;
    private JCheckBoxMenuItem alwaysOnTop;
    private JCheckBoxMenuItem useDeviceButtons;
    private JCheckBoxMenuItem suppressDisconnect;
    private JMenuItem annotations;
    private JCheckBoxMenuItem crop;
    private JCheckBoxMenuItem antialias;
    private JCheckBoxMenuItem autoSave;
    private JCheckBoxMenuItem disableAspect;
    private JMenuItem preferences;
    private JMenu help;
    private JMenuItem about;

    // Status Panel
    private JPanel statusBlock;
    private JLabel statusLabel;
    private JLabel firmwareVersionLabel;

    // Main Panel
    private JPanel main;
    /** Signature height, width for annotations */
    private JPanel imageContainer;
    /** The sign here image itself */
    private SignatureDisplayPanel image = null;
    /** Annotation font */
    private final Font annotationFont;
    /** Annotation preview label */
    private JLabel previewAnnotation;
    /** Timestamp preview label */
    private JLabel previewTimestamp;

    // Settings
    private JPanel settings;
    private JPanel settingButtons;
    private JLabel dimensions;
    private JComboBox<ColorWrapper> foregroundColor;
    private JComboBox<ColorWrapper> backgroundColor;
    private JComboBox<Renderer> penStyle;
    private JCheckBox transparent;
    private JSlider lineThickness;
    private JSlider zoom;
    private JPanel foregroundColorPreview;
    private JPanel backgroundColorPreview;
    private JTextField lineThicknessText;
    private JTextField zoomText;
    private JButton accept;
    private JButton clear;

    /** The frame manager */
    private final transient SignAndSaveManager mgr;
    /** Authosave preferences window */
    private final AutoSavePreferences prefsWindow;
    /** The annotations window */
    private final AnnotationsFrame annotationsFrame;
    /** Set true when initialized */
    private boolean initialized;
    /** Internationalized text */
    private final transient ResourceBundle msgs;

    /** Color of the device indicator when disconnected from a device */
    private static final Color DISCONNECTED_COLOR = new Color(163, 163, 163);
    /** Color of the device indicator when connected to a device */
    private static final Color CONNECTED_COLOR = Color.GREEN;

    /**
     * Create the frame.
     *
     * @param mgr Reference to the frame manager.
     */
    public SignAndSave(final SignAndSaveManager mgr) {
        super();
        this.mgr = mgr;
        this.msgs = SignAndSaveManager.getMsgs();
        try {
            // Set System L&F and disable inbuilt slider values. We are setting the 'Slider.paintValue' to disable the value painting on the slider.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            UIManager.put("Slider.paintValue", Boolean.FALSE);
        } catch (ClassNotFoundException | UnsupportedLookAndFeelException | InstantiationException | IllegalAccessException ex) {
            LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.systemlookandfeel"), ex);
        }
        this.annotationsFrame = new AnnotationsFrame(this);
        this.annotationFont = new Font("Dialog", Font.PLAIN, 10);
        setTitle(msgs.getString("signandsave.gui.title"));

        // Set the program icon
        setIconImage(new ImageIcon(Resources.class.getResource("icon.png")).getImage());

        try {
            final Taskbar taskbar = Taskbar.getTaskbar();
            taskbar.setIconImage(new ImageIcon(Resources.class.getResource("icon.png")).getImage());
        } catch (UnsupportedOperationException ex) {
            // Not supported in this OS.
        }

        // Resources
        getContentPane().setLayout(new BorderLayout(0, 0));
        initializeMenu();
        initializeStatusBar();
        initializeRender();
        registerListeners();
        loadPreferences();
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        pack();

        // Do this after pack.
        prefsWindow = new AutoSavePreferences();
        annotationsFrame.setSetAlwaysOnTop(alwaysOnTop.isSelected());
        setLocationRelativeTo(null);
        setResizable(false);

        // Global EasyScript processor.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new EasyScriptKeyDispatch());

        initialized = true;
        resizeFrame();
    }

    /**
     * Clear any device entries from the connect menu. Called before the device enumeration of devices.
     */
    void clearDevices() {
        deviceConnect.removeAll();
    }

    /**
     * Add a device to the enumeration of devices. This adds and handles a device-specific connect menu item to the connect menu. It allows remote connections and the correct
     * interactions with the hardware.
     *
     * @param name The name of the device
     * @param dev  the connected device
     */
    void addDevice(final String name, final Device dev) {
        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, false);
        try {
            final String driver = dev.getDriverName();
            Image img = null;
            if ("REAL".equals(driver)) {
                img = ImageIO.read(Resources.class.getResource("usb-device.png"));
            } else if ("MSRDP".equals(driver)) {
                img = ImageIO.read(Resources.class.getResource("rdp-device.png"));
            } else if ("CITRIXVC".equals(driver)) {
                img = ImageIO.read(Resources.class.getResource("citrix-device.png"));
            }
            if (img != null) {
                final Image scaled16x16 = img.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
                final ImageIcon icon = new ImageIcon(scaled16x16);
                item.setIcon(icon);
            }
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Unable to determine ProScript driver.", ex);
        }
        item.addActionListener(event -> {
            try {
                if (item.isSelected()) {
                    mgr.connect(dev);
                } else {
                    // If letterboxing, reset the device first.
                    if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
                        mgr.resetConnectDevice();
                    }
                    mgr.disconnect();
                    setDisconnected();
                }
                // The user can only connect to one at a time.
                for (int i = 0; i < deviceConnect.getItemCount(); i++) {
                    final JMenuItem tab = this.deviceConnect.getItem(i);
                    if (tab != item) {
                        tab.setSelected(false);
                    }
                }
            } catch (IOException ex) {
                // Inform user.
                LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.connecting"), ex);
                item.setSelected(false);
                JOptionPane.showMessageDialog(null, new MessageFormat(msgs.getString("signandsave.errors.connectingdialog"), SignAndSaveManager.getLocale())
                                .format(new Object[] { ex.getMessage() }), msgs.getString("signandsave.errors.connectingtitle"),
                        JOptionPane.ERROR_MESSAGE);
            }
        });
        deviceConnect.add(item);
        if (!connected) {
            // Autoconnect.
            try {
                mgr.connect(dev);
                item.setSelected(true);
            } catch (IOException ex) {
                // Inform the user.
                LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.autoconnecting"), ex);
                JOptionPane.showMessageDialog(null, new MessageFormat(msgs.getString("signandsave.errors.connectingdialog"), SignAndSaveManager.getLocale())
                                .format(new Object[] { ex.getMessage() }), msgs.getString("signandsave.errors.connectingtitle"),
                        JOptionPane.ERROR_MESSAGE);
            }
            // The user can only connect to one at a time.
            for (int i = 0; i < deviceConnect.getItemCount(); i++) {
                final JMenuItem tab = deviceConnect.getItem(i);
                if (tab != item) {
                    tab.setSelected(false);
                }
            }
        }
    }

    /**
     * Add a point to the display panel.
     *
     * @param p The point (including timestamp) to be drawn next.
     */
    void addPoint(final Point p) {
        image.addPoint(p);
    }

    /**
     * End a stroke, either from a device end-of-stroke event or when the capture point is lifted from the signature surface.
     */
    void endStroke() {
        image.endStroke();
    }

    private void setMaxScale(final int width, final int height) {
        final GraphicsConfiguration gc = getGraphicsConfiguration();
        final Rectangle dimension = gc.getBounds();
        final int computerWidth = dimension.width;
        // Leave room around the signature so the frame fits on the screen.
        final double newMaxHeight = dimension.height - 300.0;
        final double maxHeight = newMaxHeight / height;
        final double maxWidth = (computerWidth - 50.0) / width;
        // Do not scale below 1:1.
        if ((maxHeight > 1.0) && (maxWidth > 1.0)) {
            maxScale = (maxHeight > maxWidth) ? maxWidth : maxHeight;
        } else {
            maxScale = 1.0;
        }
    }

    /**
     * Obtain the zoom factor for the rendering.
     *
     * @return A 'normalized' value based on the maximum scaling needed.
     */
    private double getScale() {
        return (scale > maxScale) ? maxScale : scale;
    }

    /**
     * Called on connect of a device to alter the dimensions of the displayed window to that of the device, if a device specific size is available.
     *
     * @param width        The width of the device-specific dimensions
     * @param height       The height of the device-specific dimensions
     * @param capabilities The capabilities of the connected device, may be null.
     */
    void setDeviceDisplaySize(final int width, final int height, final Capabilities capabilities) {
        this.deviceWidth = width;
        this.deviceHeight = height;
        setMaxScale(deviceWidth, deviceHeight);
        canLetterbox = false;

        if (RuntimeOptions.getMaxDimension() > 0) {
            final int largeDimension = (deviceWidth > deviceHeight) ? deviceWidth : deviceHeight;
            final double ratio = RuntimeOptions.getMaxDimension() / (double) largeDimension;
            final int percent = (int) (ratio * 100.0);
            RuntimeOptions.setZoom(percent);
        }

        if ((capabilities != null) && (capabilities.getDisplayId() != 0) &&
                (capabilities.getDisplayId() != 1) && capabilities.getSupportsScreensResources()) {
            canLetterbox = true;
        }

        if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
            calculateLetterboxes();
        } else {
            imageWidth = (int) (deviceWidth * getScale());
            imageHeight = (int) (deviceHeight * getScale());
        }
        resizeFrame();
    }

    private void accept() {
        saveFile();
        clear();
    }

    /**
     * Clear the signature from the screen and at the driver level.
     */
    private void clear() {
        image.clearPoints();
        mgr.clear();
        mgr.updateAnnotationData();
    }

    /**
     * Programmatically call a device button on an accept.
     */
    void deviceAcceptPressed() {
        if (useDeviceButtons.isSelected()) {
            accept();
        }
    }

    /**
     * Programmatically call a device button on a clear.
     */
    void deviceClearPressed() {
        if (useDeviceButtons.isSelected()) {
            clear();
        }
    }

    /**
     * Set a connected state with user-friendly information about the connected device.
     *
     * @param deviceName      The model of the device.
     * @param firmwareVersion The firmware revision of the device.
     */
    void setConnected(final String deviceName, final String firmwareVersion) {
        statusBlock.setBackground(CONNECTED_COLOR);
        statusLabel.setText(deviceName);
        firmwareVersionLabel.setText(firmwareVersion);
        deviceDisconnect.setEnabled(true);
        connected = true;
    }

    /**
     * Set a disconnected state.
     */
    void setDisconnected() {
        statusBlock.setBackground(DISCONNECTED_COLOR);
        statusLabel.setText(msgs.getString("signandsave.gui.disconnected"));
        firmwareVersionLabel.setText("");
        deviceDisconnect.setEnabled(false);
        // If letterboxing, fall back to the default signature size.
        if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
            deviceWidth = 240;
            deviceHeight = 64;
            calculateLetterboxes();
        }

        final Component[] array = deviceConnect.getMenuComponents();
        for (final Component aMenuComponent : array) {
            if (aMenuComponent instanceof JCheckBoxMenuItem) {
                ((JCheckBoxMenuItem) aMenuComponent).setSelected(false);
            }
        }
        connected = false;
    }

    /**
     * Register the listeners for the various user interface events.
     */
    private void registerListeners() {
        // Increase or decrease line size.
        lineThickness.addChangeListener(event -> {
            lineThicknessText.setText(Integer.toString(lineThickness.getValue()));
            image.setLineSize(lineThickness.getValue());
            RuntimeOptions.setLineThickness(lineThickness.getValue());
        });
        // Increase or decrease zoom factor.
        zoom.addChangeListener(event -> {
            zoomText.setText(zoom.getValue() + "%");
            if (!zoom.getValueIsAdjusting()) {
                scale = zoom.getValue() / 100.0;
                if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
                    calculateLetterboxes();
                } else {
                    imageWidth = (int) (getDeviceWidth() * getScale());
                    imageHeight = (int) (getDeviceHeight() * getScale());
                }
                resizeFrame();
                RuntimeOptions.setZoom(zoom.getValue());
            }
        });
        // Show transparent image in preview.
        transparent.addActionListener(event -> {
            if (transparent.isSelected()) {
                backgroundColor.setEnabled(false);
                backgroundColorPreview.setBackground(new Color(192, 192, 192));
            } else {
                backgroundColor.setEnabled(true);
                backgroundColorPreview.setBackground(((ColorWrapper) Objects.requireNonNull(backgroundColor.getSelectedItem())).getColor());
            }
            image.setTransparentBackground(transparent.isSelected());
            RuntimeOptions.setTransparentBackground(transparent.isSelected());
        });
        // Allow user to select background color
        backgroundColor.addActionListener(event -> {
            final ColorWrapper cw = (ColorWrapper) backgroundColor.getSelectedItem();
            assert cw != null;
            backgroundColorPreview.setBackground(cw.getColor());
            image.setBackgroundColor(cw.getColor());
            RuntimeOptions.setBackgroundColor(cw);
            if ("custom".equalsIgnoreCase(cw.getName())) {
                if (initialized) {
                    final ColorChooser cc = new ColorChooser(cw.getColor(), msgs.getString("signandsave.gui.bgcolortitle"));
                    cc.addChangeListener(event1 -> {
                        cw.setColor(cc.getColor());
                        backgroundColorPreview.setBackground(cc.getColor());
                        image.setBackgroundColor(cw.getColor());
                        RuntimeOptions.setBackgroundColor(cw);
                    });
                }
            }
        });
        // Allow user to select foreground color
        foregroundColor.addActionListener(event -> {
            final ColorWrapper cw = (ColorWrapper) foregroundColor.getSelectedItem();
            assert cw != null;
            image.setForegroundColor(cw.getColor());
            RuntimeOptions.setForegroundColor(cw);
            if ("custom".equalsIgnoreCase(cw.getName())) {
                if (initialized) {
                    final ColorChooser cc = new ColorChooser(cw.getColor(), msgs.getString("signandsave.gui.fgcolortitle"));
                    cc.addChangeListener(event1 -> {
                        cw.setColor(cc.getColor());
                        foregroundColorPreview.setBackground(cc.getColor());
                        image.setForegroundColor(cw.getColor());
                        RuntimeOptions.setForegroundColor(cw);
                    });
                }
            }
        });
        // Allow user to select pen style.
        penStyle.addActionListener(event -> {
            image.setRenderer((Renderer) penStyle.getSelectedItem());
            RuntimeOptions.setPenStyle(Objects.requireNonNull(penStyle.getSelectedItem()).getClass().getName());
        });
        // Exit the application.
        fileExit.addActionListener(event -> SignAndSave.this.dispatchEvent(new WindowEvent(SignAndSave.this, WindowEvent.WINDOW_CLOSING)));

        // Allow user to set value of the line thickness via text.
        lineThicknessText.addActionListener(event -> {
            int value = 1;
            try {
                value = Integer.parseInt(lineThicknessText.getText());
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.WARNING, "Unable to parse line thickness number.", ex);
            }
            lineThickness.setValue(value);
        });
        // Allow user to set value of the zoom factor via text.
        zoomText.addActionListener(event -> {
            int value = 100;
            try {
                value = Integer.parseInt(zoomText.getText().replace("%", ""));
            } catch (NumberFormatException ex) {
                LOGGER.log(Level.WARNING, "Unable to parse zoom number.", ex);
            }
            zoom.setValue(value);
        });
        // Toggle to show/hide options panel.
        showSettings.addActionListener(event -> {
            if (showSettings.isSelected()) {
                main.add(SignAndSave.this.settings, BorderLayout.CENTER);
            } else {
                main.remove(SignAndSave.this.settings);
            }
            pack();
            RuntimeOptions.setHideOptions(!showSettings.isSelected());
            resizeFrame();
        });
        // Toggle to show/hide buttons panel.
        showButtons.addActionListener(event -> {
            if (showButtons.isSelected()) {
                main.add(SignAndSave.this.settingButtons, BorderLayout.SOUTH);
            } else {
                main.remove(SignAndSave.this.settingButtons);
            }
            pack();
            RuntimeOptions.setHideButtons(!showButtons.isSelected());
            resizeFrame();
        });
        // Set always on top.
        alwaysOnTop.addActionListener(event -> {
            setAlwaysOnTop(alwaysOnTop.isSelected());
            annotationsFrame.setSetAlwaysOnTop(alwaysOnTop.isSelected());
            RuntimeOptions.setAlwaysOnTop(alwaysOnTop.isSelected());
        });
        // Smoothen signature.
        antialias.addActionListener(event -> {
            image.setAntialias(antialias.isSelected());
            RuntimeOptions.setSmooth(antialias.isSelected());
        });
        // Trigger 'File::Save' on accept button.
        accept.addActionListener(event -> {
            if (RuntimeOptions.isPluginMode()) {
                // In plugin mode, clear the signature pad immediately.
                mgr.clear();
                mgr.updateAnnotationData();
            }
            SignAndSave.this.accept();
        });
        // Clear as a user on the GUI.
        clear.addActionListener(event -> SignAndSave.this.clear());
        // Disconnect from the device and allow connected GUI components to clean up.
        deviceDisconnect.addActionListener(event -> {
            try {
                if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
                    mgr.resetConnectDevice();
                }
                mgr.disconnect();
                setDisconnected();
                resizeFrame();
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, msgs.getString("signandsave.errors.disconnecting"), ex);
            }
        });
        // Display a number on each attached device for reference.
        deviceIdentify.addActionListener(event -> {
            final Thread identifyingThread = new Thread(new IdentifyingDevices());
            identifyingThread.setName("Identifying Devices");
            identifyingThread.start();
        });
        // File save
        save.addActionListener(event -> SignAndSave.this.saveFile());
        // Control use of device buttons.
        useDeviceButtons.addActionListener(event -> RuntimeOptions.setUseDeviceButtons(useDeviceButtons.isSelected()));
        // Control suppression of device disconnect.
        suppressDisconnect.addActionListener(event -> RuntimeOptions.setSuppressDeviceDisconnect(suppressDisconnect.isSelected()));
        // Crop signature.
        crop.addActionListener(event -> RuntimeOptions.setCrop(crop.isSelected()));
        // Set up annotations.
        annotations.addActionListener(event -> {
            if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
                JOptionPane.showMessageDialog(image, msgs.getString("signandsave.errors.annotationaspect"),
                        msgs.getString("signandsave.errors.annotationaspecttitle"), JOptionPane.ERROR_MESSAGE);
            } else {
                annotationsFrame.setVisible(true);
            }
        });
        // Toggle auto save.
        autoSave.addActionListener(event -> RuntimeOptions.setAutoSave(autoSave.isSelected()));
        // Toggle the aspect ratio.
        disableAspect.addActionListener(event -> {
            RuntimeOptions.setDisableAspect(disableAspect.isSelected());
            previewAnnotation.setText(RuntimeOptions.getAnnotation());
            previewTimestamp.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            if (RuntimeOptions.getAspectRatio() != null) {
                if (!RuntimeOptions.isDisableAspect()) {
                    calculateLetterboxes();
                    // Ensure annotions are not visible.
                    previewAnnotation.setText("");
                    previewTimestamp.setText("");
                } else {
                    imageWidth = (int) (getDeviceWidth() * getScale());
                    imageHeight = (int) (getDeviceHeight() * getScale());
                }
                if (canLetterbox) {
                    mgr.applyLetterboxing();
                }
                resizeFrame();
            }
        });
        // Set up automatic saving.
        preferences.addActionListener(event -> SignAndSave.this.prefsWindow.setVisible(true));
        // Bring up the about dialog.
        about.addActionListener(event -> SignAndSaveManager.getUpdater().showAboutDialog());
        // Disconnect from an open device when Exit is requested.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent event) {
                try {
                    if (!RuntimeOptions.isDisableAspect() && RuntimeOptions.getAspectRatio() != null) {
                        mgr.resetConnectDevice();
                    }
                    mgr.disconnect();
                } catch (IOException ex) {
                    // We are exiting, just print a warning.
                    LOGGER.log(Level.WARNING, "Device not disconnected properly.", ex);
                }
                RuntimeOptions.saveProperties();
            }
        });
        // Save the signature to the clipboard.
        saveToClipboard.addActionListener(event -> saveToClipboard());
    }

    /**
     * Fire the action listeners of a control so that loaded settings take effect.
     */
    private void triggerAction(final AbstractButton button) {
        final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        final ActionListener[] listeners = button.getActionListeners();
        for (final ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }

    private void triggerAction(final JComboBox comboBox) {
        final ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        final ActionListener[] listeners = comboBox.getActionListeners();
        for (final ActionListener listener : listeners) {
            listener.actionPerformed(event);
        }
    }

    /**
     * Load the stored preferences from storage.
     */
    private void loadPreferences() {
        lastFolder = RuntimeOptions.getOutputFile().getParentFile();
        lastExporter = RuntimeOptions.getExporter();
        lastName = RuntimeOptions.getOutputFile().getName();
        final ColorWrapper foreground = RuntimeOptions.getForegroundColor();
        for (int i = 0; i < foregroundColor.getItemCount(); ++i) {
            final ColorWrapper cw = foregroundColor.getItemAt(i);
            if (cw.getName().equalsIgnoreCase(foreground.getName())) {
                cw.setColor(foreground.getColor());
                foregroundColor.setSelectedIndex(i);
            }
        }
        triggerAction(foregroundColor);
        final ColorWrapper background = RuntimeOptions.getBackgroundColor();
        for (int i = 0; i < backgroundColor.getItemCount(); ++i) {
            final ColorWrapper cw = backgroundColor.getItemAt(i);
            if (cw.getName().equalsIgnoreCase(background.getName())) {
                cw.setColor(background.getColor());
                backgroundColor.setSelectedIndex(i);
            }
        }
        triggerAction(backgroundColor);
        transparent.setSelected(RuntimeOptions.isTransparentBackground());
        triggerAction(transparent);
        lineThickness.setValue(RuntimeOptions.getLineThickness());
        lineThicknessText.setText(Integer.toString(RuntimeOptions.getLineThickness()));
        if (RuntimeOptions.isZoomLocked()) {
            zoom.setEnabled(false);
            zoomText.setEnabled(false);
            zoom.setSnapToTicks(false);
        }
        zoom.setValue(RuntimeOptions.getZoom());
        zoomText.setText(RuntimeOptions.getZoom() + "%");
        for (int i = 0; i < penStyle.getItemCount(); ++i) {
            Class cls;
            try {
                cls = Class.forName(RuntimeOptions.getPenStyle());
            } catch (ClassNotFoundException ex) {
                continue;
            }
            if (cls == penStyle.getItemAt(i).getClass()) {
                penStyle.setSelectedIndex(i);
            }
        }
        showSettings.setSelected(!RuntimeOptions.isHideOptions());
        triggerAction(showSettings);
        showButtons.setSelected(!RuntimeOptions.isHideButtons());
        triggerAction(showButtons);
        alwaysOnTop.setSelected(RuntimeOptions.isAlwaysOnTop());
        triggerAction(alwaysOnTop);
        crop.setSelected(RuntimeOptions.isCrop());
        triggerAction(crop);
        antialias.setSelected(RuntimeOptions.isSmooth());
        triggerAction(antialias);
        useDeviceButtons.setSelected(RuntimeOptions.isUseDeviceButtons());
        suppressDisconnect.setSelected(RuntimeOptions.isSuppressDeviceDisconnect());
        triggerAction(useDeviceButtons);
        autoSave.setSelected(RuntimeOptions.isAutoSave());
        triggerAction(autoSave);
        disableAspect.setSelected(RuntimeOptions.isDisableAspect());
        triggerAction(disableAspect);

        if (RuntimeOptions.isLockColors()) {
            foregroundColor.setEnabled(false);
            backgroundColor.setEnabled(false);
            transparent.setEnabled(false);
        }
        if (RuntimeOptions.isLineThicknessLocked()) {
            lineThickness.setEnabled(false);
            lineThicknessText.setEnabled(false);
        }
        if (RuntimeOptions.isPenStyleLocked()) {
            penStyle.setEnabled(false);
        }
    }

    /**
     * Handle autosaving the signature to a file using the current runtime options.
     */
    private void autoSave() {
        final File autosavePath = RuntimeOptions.getAutoSavePath();
        String autosavePattern = RuntimeOptions.getAutoSavePattern();
        final Exporter exporter = RuntimeOptions.getAutoSaveExporter();

        // Replace seq, if needed.
        if (autosavePattern.contains("${seq}")) {
            autosavePattern = autosavePattern.replace("${seq}", Integer.toString(RuntimeOptions.getAutoSaveSeq()));
            RuntimeOptions.setAutoSaveSeq(RuntimeOptions.getAutoSaveSeq() + 1);
        }

        final SimpleDateFormat dfd = new SimpleDateFormat("yyyy-MM-dd");
        final SimpleDateFormat dft = new SimpleDateFormat("HH-mm-ss");
        final Date now = new Date();
        autosavePattern = autosavePattern.replace("${date}", dfd.format(now)).replace("${time}", dft.format(now));

        File out = new File(autosavePath.getAbsolutePath() + "/" + autosavePattern);
        if (exporter.needsExtension(out)) {
            out = new File(out.getAbsolutePath() + exporter.getDefaultExtension());
        }
        try (final OutputStream stream = new BufferedOutputStream(new FileOutputStream(out))) {
            final BufferedImage bi = exporter.renderImage(image.getStrokes(), image.getForegroundColor(), image.getBackgroundColor(), annotationsFrame.getTextColor(),
                    transparent.isSelected(), antialias.isSelected(), crop.isSelected(), annotationsFrame.getTimestamp(), image.getWidth(), image.getHeight(),
                    image.getDeadWidth(), image.getDeadHeight(), image.getLineSize(), image.getRenderer());
            exporter.encodeImage(bi, stream);
        } catch (IOException ex) {
            final MessageFormat mf = new MessageFormat(msgs.getString("signandsave.errors.autosaveimage"), SignAndSaveManager.getLocale());

            LOGGER.log(Level.WARNING, mf.format(new Object[] { out.getAbsolutePath(), exporter.getDescription() }), ex);
            mf.applyPattern(msgs.getString("signandsave.errors.autosaveimagedialog"));
            JOptionPane.showMessageDialog(null, mf.format(new Object[] { ex.getMessage() }), msgs.getString("signandsave.errors.autosaveimagetitle"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Handle saving the image, overwriting the file specified on the command-line, taking account of the current options.
     */
    private void pluginSave() {
        if (RuntimeOptions.isAskUse()) {
            RuntimeOptions.setAnnotation((String) JOptionPane
                    .showInputDialog(new JFrame(), new JLabel("Please enter an annotation:", SwingConstants.CENTER), // Message
                            "Add Annotation", // Title
                            JOptionPane.PLAIN_MESSAGE, // Message type
                            null, // Custom icon
                            null, // Used when you want the user to choose from a drop-down.
                            "" // The default value (initial selection.)
                    ));
        }
        try (OutputStream stream = RuntimeOptions.isStdoutMode() ? System.out : new FileOutputStream(RuntimeOptions.getOutputFile());
                final OutputStream oStream = new BufferedOutputStream(stream)) {
            BufferedImage majikImg;
            if (RuntimeOptions.getDPI() == -1) {
                majikImg = RuntimeOptions.getExporter().renderImage(image.getStrokes(), image.getForegroundColor(), image.getBackgroundColor(), annotationsFrame.getTextColor(),
                        transparent.isSelected(), antialias.isSelected(), crop.isSelected(), annotationsFrame.getTimestamp(), image.getWidth(), image.getHeight(),
                        image.getDeadWidth(), image.getDeadHeight(), image.getLineSize(), image.getRenderer());
            } else {
                majikImg = RuntimeOptions.getExporter()
                        .renderImage(image.getStrokes(), image.getForegroundColor(), image.getBackgroundColor(), annotationsFrame.getTextColor(), transparent.isSelected(),
                                antialias.isSelected(), crop.isSelected(), annotationsFrame.getTimestamp(), image.getWidth(), image.getHeight(), image.getDeadWidth(),
                                image.getDeadHeight(), image.getLineSize(), image.getRenderer(), RuntimeOptions.getDPI());
            }
            RuntimeOptions.getExporter().encodeImage(majikImg, oStream);
        } catch (IOException ex) {
            final MessageFormat mf = new MessageFormat(msgs.getString("signandsave.errors.pluginimage"), SignAndSaveManager.getLocale());

            LOGGER.log(Level.WARNING,
                    mf.format(new Object[] { RuntimeOptions.getOutputFile().getAbsolutePath(), RuntimeOptions.getExporter().getDescription() }), ex);
            mf.applyPattern(msgs.getString("signandsave.errors.pluginimagedialog"));
            JOptionPane.showMessageDialog(null, mf.format(new Object[] { ex.getMessage() }), msgs.getString("signandsave.errors.pluginimagetitle"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Save the image to the system clipboard.
     */
    private void saveToClipboard() {
        final Toolkit toolkit = Toolkit.getDefaultToolkit();
        final Clipboard clipboard = toolkit.getSystemClipboard();
        final PNGExporter exporter = new PNGExporter();
        final BufferedImage bi = exporter
                .renderImage(image.getStrokes(), image.getForegroundColor(), image.getBackgroundColor(), annotationsFrame.getTextColor(), transparent.isSelected(),
                        antialias.isSelected(), crop.isSelected(), annotationsFrame.getTimestamp(), image.getWidth(), image.getHeight(), image.getDeadWidth(),
                        image.getDeadHeight(), image.getLineSize(), image.getRenderer());
        clipboard.setContents(new ClipboardImage(bi), null);
    }

    /**
     * UI Image functionality.
     * <p>- Use the {@link JFileChooser} and related {@link Exporter} to save the image.
     * <p>- Remember the last location, type and name used to export.
     * <p>- On failure, display a {@link JOptionPane#showMessageDialog(Component, Object)}.
     */
    private void saveFile() {
        // In plugin mode the output file is already given, so save there without asking and close.
        if (RuntimeOptions.isPluginMode()) {
            pluginSave();
            dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
            return;
        }

        if (autoSave.isSelected()) {
            autoSave();
            return;
        }

        // Check for annotations, we don't want to ask if we are in plugin-mode. Input is ok here.
        if (RuntimeOptions.isAskUse()) {
            RuntimeOptions.setAnnotation((String) JOptionPane
                    .showInputDialog(new JFrame(), new JLabel("Please enter an annotation:", SwingConstants.CENTER), // Message
                            "Add Annotation", // Title
                            JOptionPane.PLAIN_MESSAGE, // Message type
                            null, // Custom icon
                            null, // Used when you want the user to choose from a drop-down.
                            "" // The default value (initial selection.)
                    ));
        }

        final JFileChooser chooser = new JFileChooser();
        // Be sure to start to the last location, type and file visited.
        if (lastFolder != null) {
            chooser.setCurrentDirectory(lastFolder);
        }
        chooser.setAcceptAllFileFilterUsed(false);
        for (final Exporter e : ExporterLoader.getExporters()) {
            if (e.supported()) {
                // Only add those who are supported on this machine.
                chooser.addChoosableFileFilter(e);
            }
        }
        if (lastExporter != null) {
            chooser.setFileFilter(lastExporter);
        }
        if (lastName != null) {
            chooser.setSelectedFile(new File(lastName));
        }
        if (chooser.showSaveDialog(SignAndSave.this) == JFileChooser.APPROVE_OPTION) {
            final Exporter exporter = (Exporter) chooser.getFileFilter();
            File out = chooser.getSelectedFile();
            if (exporter.needsExtension(chooser.getSelectedFile())) {
                out = new File(chooser.getSelectedFile().getAbsoluteFile() + exporter.getDefaultExtension());
            }
            lastFolder = out.getParentFile();
            lastExporter = exporter;
            lastName = out.getName();
            final int extPos = lastName.lastIndexOf('.');
            if (extPos > 0) {
                lastName = lastName.substring(0, extPos);
            }
            RuntimeOptions.setOutputFile(out);
            RuntimeOptions.setExporter(exporter);

            boolean saveFile = true;
            if (transparent.isSelected()) {
                // Transparency is selected, ask before saving if the exporter doesn't support it.
                if (!exporter.supportsTransparency()) {
                    final MessageFormat mf = new MessageFormat(msgs.getString("signandsave.errors.transparencynotsupporteddialog"), SignAndSaveManager.getLocale());
                    saveFile = (JOptionPane.showConfirmDialog(SignAndSave.this, mf.format(new Object[] { exporter.getDescription() }),
                            msgs.getString("signandsave.errors.transparencynotsupportedtitle"), JOptionPane.YES_NO_OPTION) != JOptionPane.NO_OPTION);
                }
            }
            if (chooser.getSelectedFile().exists() && saveFile) {
                // If the file exists, make sure they really want to overwrite it.
                if (JOptionPane.showConfirmDialog(SignAndSave.this, msgs.getString("signandsave.errors.fileexistsdialog"), msgs.getString("signandsave.errors.fileexiststitle"),
                        JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                    saveFile = false;
                }
            }
            if (saveFile) {
                try (OutputStream os = new BufferedOutputStream(new FileOutputStream(out))) {
                    BufferedImage bi;
                    if (RuntimeOptions.getDPI() == -1) {
                        bi = RuntimeOptions.getExporter().renderImage(image.getStrokes(), image.getForegroundColor(), image.getBackgroundColor(), annotationsFrame.getTextColor(),
                                transparent.isSelected(), antialias.isSelected(), crop.isSelected(), annotationsFrame.getTimestamp(), image.getWidth(), image.getHeight(),
                                image.getDeadWidth(), image.getDeadHeight(), image.getLineSize(), image.getRenderer());
                    } else {
                        bi = RuntimeOptions.getExporter()
                                .renderImage(image.getStrokes(), image.getForegroundColor(), image.getBackgroundColor(), annotationsFrame.getTextColor(), transparent.isSelected(),
                                        antialias.isSelected(), crop.isSelected(), annotationsFrame.getTimestamp(), image.getWidth(), image.getHeight(), image.getDeadWidth(),
                                        image.getDeadHeight(), image.getLineSize(), image.getRenderer(), RuntimeOptions.getDPI());
                    }
                    if (bi == null) {
                        return;
                    }
                    exporter.encodeImage(bi, os);
                } catch (IOException ex) {
                    final MessageFormat mf = new MessageFormat(msgs.getString("signandsave.errors.image"), SignAndSaveManager.getLocale());

                    LOGGER.log(Level.WARNING, mf.format(new Object[] { out.getAbsolutePath(), exporter.getDescription() }), ex);
                    mf.applyPattern(msgs.getString("signandsave.errors.imagedialog"));
                    JOptionPane.showMessageDialog(null, mf.format(new Object[] { ex.getMessage() }), msgs.getString("signandsave.errors.imagetitle"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
            } else {
                // Start over.
                saveFile();
            }
        }
    }

    /**
     * Resize the whole frame. THis includes things like status bar, entire options panel, anything needed to position the frame to insure it is completely visible.
     */
    private void resizeFrame() {
        final Rectangle oldDimension = getBounds();
        // Set the size of the image.
        image.setSize(new Dimension(getImageWidth(), getImageHeight()));
        image.setPreferredSize(new Dimension(getImageWidth(), getImageHeight()));

        // Calculate the dead spaces needed at the edges of the signature to account for annotations.
        final FontMetrics metrics = getFontMetrics(annotationFont);
        final int fontHeight = metrics.getHeight();
        int w = 0;
        int h = 0;

        // Annotations only take space when the aspect ratio is not applied.
        if (RuntimeOptions.isDisableAspect() || (RuntimeOptions.getAspectRatio() == null)) {
            // Get the width of the strings now and update the signature preview accordingly.
            final int aw = metrics.stringWidth(previewAnnotation.getText()) + 10; // 10 for padding.
            if ((aw - w) > getImageWidth()) {
                w = aw - getImageWidth();
            }
            final int tw = metrics.stringWidth(previewTimestamp.getText()) + 10; // 10 for padding.
            if ((tw - w) > getImageWidth()) {
                w = tw - getImageWidth();
            }

            // The annotation goes first, the timestamp beneath it.
            if (!"".equals(RuntimeOptions.getAnnotation())) {
                h += fontHeight;
                previewAnnotation.setBounds(new Rectangle(5, getImageHeight() + h - fontHeight, aw, fontHeight));
                if (RuntimeOptions.isTimestamp()) {
                    h += fontHeight;
                    previewTimestamp.setBounds(new Rectangle(5, getImageHeight() + h - fontHeight, tw, fontHeight));
                }
            } else {
                if (RuntimeOptions.isTimestamp()) {
                    h += fontHeight;
                    previewTimestamp.setBounds(new Rectangle(5, getImageHeight() + h - fontHeight, tw, fontHeight));
                }
            }
        }
        // Modify the display image to include the new area to cover the annotations.
        image.setSize(new Dimension(getImageWidth() + w, getImageHeight() + h));
        image.setPreferredSize(new Dimension(getImageWidth() + w, getImageHeight() + h));
        imageContainer.setSize(getImageWidth() + w, getImageHeight() + h + 1); // Leave one for the border
        imageContainer.setPreferredSize(new Dimension(getImageWidth() + w, getImageHeight() + h + 1));

        dimensions.setText((getImageWidth() + w) + "x" + (getImageHeight() + h));
        pack();

        final int boxWidth = imageContainer.getWidth();
        final int imageWidth = image.getWidth();
        final int left = (boxWidth - imageWidth) / 2;

        final Insets insets = imageContainer.getInsets();
        if (imageWidth < boxWidth) {
            image.setBounds(left + insets.left, insets.top, getImageWidth() + w, getImageHeight() + h);
            image.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, new Color(0xa0, 0xa0, 0xa0)));
        } else {
            image.setBounds(insets.left, insets.top, getImageWidth() + w, getImageHeight() + h);
            image.setBorder(null);
        }

        // Keep the frame centred on its previous position.
        final Rectangle newDimension = getBounds();
        newDimension.x = newDimension.x - ((newDimension.width - oldDimension.width) / 2);
        newDimension.y = newDimension.y - ((newDimension.height - oldDimension.height) / 2);

        // Ensure the frame lands in the current screen. Multiscreen compatibility.
        final GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        int graphicsX = 0;
        int graphicsY = 0;
        int graphicsW = 0;
        int graphicsH = 0;
        int distance = Integer.MAX_VALUE;
        for (final GraphicsDevice gd : env.getScreenDevices()) {
            final GraphicsConfiguration gc = gd.getDefaultConfiguration();
            final Rectangle dimension = gc.getBounds();
            if (!dimension.contains(newDimension.x + (newDimension.width / 2), newDimension.y + (newDimension.height / 2))) {
                final int dx = Math.abs((newDimension.x + (newDimension.width / 2)) - (dimension.x + (dimension.width / 2)));
                final int dy = Math.abs((newDimension.y + (newDimension.height / 2)) - (dimension.y + (dimension.height / 2)));
                final int dd = (int) Math.sqrt((dx * dx) + (dy * dy));
                if (dd < distance) {
                    // Remember the closest screen.
                    graphicsX = dimension.x;
                    graphicsY = dimension.y;
                    graphicsW = dimension.width;
                    graphicsH = dimension.height;
                    distance = dd;
                }
            } else {
                graphicsX = dimension.x;
                graphicsY = dimension.y;
                graphicsW = dimension.width;
                graphicsH = dimension.height;
                break;
            }
        }
        if ((newDimension.x + newDimension.width) > (graphicsX + graphicsW)) {
            newDimension.x = graphicsX + graphicsW - newDimension.width;
        }
        if (newDimension.x < graphicsX) {
            newDimension.x = graphicsX;
        }

        if ((newDimension.y + newDimension.height) > (graphicsY + graphicsH)) {
            newDimension.y = graphicsY + graphicsH - newDimension.height;
        }
        if (newDimension.y < graphicsY) {
            newDimension.y = graphicsY;
        }
        setBounds(newDimension);
        image.setDeadWidth(w);
        image.setDeadHeight(h);
        image.repaint();
        validate();
        repaint();
    }

    /**
     * Disable the controls while an EasyScript signature is being captured.
     */
    private void disableOptions() {
        file.setEnabled(false);
        edit.setEnabled(false);
        help.setEnabled(false);
        foregroundColor.setEnabled(false);
        backgroundColor.setEnabled(false);
        transparent.setEnabled(false);
        zoom.setEnabled(false);
        zoomText.setEnabled(false);
        lineThickness.setEnabled(false);
        lineThicknessText.setEnabled(false);
        penStyle.setEnabled(false);
        accept.setEnabled(false);
        clear.setEnabled(false);
    }

    /**
     * Enable the controls again after an EasyScript signature has been captured.
     */
    private void enableOptions() {
        file.setEnabled(true);
        edit.setEnabled(true);
        help.setEnabled(true);
        foregroundColor.setEnabled(true);
        backgroundColor.setEnabled(true);
        transparent.setEnabled(true);
        zoom.setEnabled(true);
        zoomText.setEnabled(true);
        lineThickness.setEnabled(true);
        lineThicknessText.setEnabled(true);
        penStyle.setEnabled(true);
        accept.setEnabled(true);
        clear.setEnabled(true);
    }

    /**
     * Initialize the rendering portion of the user interface.
     */
    private void initializeRender() {
        main = new JPanel();
        settings = new JPanel();
        main.setLayout(new BorderLayout(0, 0));

        imageContainer = new JPanel();
        imageContainer.setLayout(null);
        imageContainer.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0xa0, 0xa0, 0xa0)));
        main.add(imageContainer, BorderLayout.NORTH);

        final JLabel lfgColor = new JLabel(msgs.getString("signandsave.gui.fgcolor"), SwingConstants.RIGHT);
        foregroundColor = new JComboBox<>();
        foregroundColorPreview = new JPanel();
        foregroundColorPreview.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        foregroundColorPreview.setBackground(Color.BLACK);
        final JLabel lbgColor = new JLabel(msgs.getString("signandsave.gui.bgcolor"), SwingConstants.RIGHT);
        backgroundColor = new JComboBox<>();
        backgroundColorPreview = new JPanel();
        for (final ColorWrapper cw : ColorWrapper.getPredefinedColors()) {
            foregroundColor.addItem(cw);
            backgroundColor.addItem(cw);
            if ("black".equalsIgnoreCase(cw.getName())) {
                foregroundColor.setSelectedItem(cw);
            } else if ("white".equalsIgnoreCase(cw.getName())) {
                backgroundColor.setSelectedItem(cw);
            }
        }
        foregroundColor.addItem(new ColorWrapper(msgs.getString("signandsave.gui.customcolor"), Color.BLACK));
        backgroundColor.addItem(new ColorWrapper(msgs.getString("signandsave.gui.customcolor"), Color.WHITE));

        final JLabel lpenStyle = new JLabel(msgs.getString("signandsave.gui.penstyle"), SwingConstants.RIGHT);
        penStyle = new JComboBox<>();
        penStyle.addItem(new Plain());
        penStyle.addItem(new Chisel(this));
        penStyle.addItem(new InkWell(this));

        final JLabel ltransparent = new JLabel(msgs.getString("signandsave.gui.transparent"));
        transparent = new JCheckBox();
        backgroundColorPreview.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        backgroundColorPreview.setBackground(Color.WHITE);
        final JLabel llineThickness = new JLabel(msgs.getString("signandsave.gui.linethickness"), SwingConstants.RIGHT);
        lineThickness = new JSlider(JSlider.HORIZONTAL, 1, 20, 1);
        lineThicknessText = new JTextField("1");
        accept = new JButton(msgs.getString("signandsave.gui.accept"));
        clear = new JButton(msgs.getString("signandsave.gui.clear"));
        lineThickness.setPaintTicks(true);
        // Zoom
        final JLabel lzoom = new JLabel(msgs.getString("signandsave.gui.zoom"));
        zoomText = new JTextField("250%");
        zoom = new JSlider(JSlider.HORIZONTAL, 50, 800, 250);
        zoom.setPaintTicks(true);
        zoom.setMajorTickSpacing(100);
        zoom.setMinorTickSpacing(25);
        zoom.setSnapToTicks(true);
        zoom.setPaintLabels(false);
        dimensions = new JLabel();

        final GroupLayout settingsLayout = new GroupLayout(settings);
        settings.setLayout(settingsLayout);
        settingsLayout.setAutoCreateGaps(true);
        settingsLayout.setAutoCreateContainerGaps(true);
        settingsLayout.setHorizontalGroup(settingsLayout.createSequentialGroup()
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(lfgColor).addComponent(lbgColor).addComponent(ltransparent))
                .addGroup(settingsLayout.createParallelGroup()
                        .addGroup(settingsLayout.createSequentialGroup().addComponent(foregroundColor, 60, 100, 2000).addComponent(foregroundColorPreview, 30, 30, 30))
                        .addGroup(settingsLayout.createSequentialGroup().addComponent(backgroundColor, 60, 100, 2000).addComponent(backgroundColorPreview, 30, 30, 30))
                        .addComponent(transparent))
                .addGap(20, 40, 80)
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(llineThickness).addComponent(lzoom).addComponent(lpenStyle))
                .addGroup(settingsLayout.createParallelGroup().addComponent(lineThickness, GroupLayout.Alignment.TRAILING).addComponent(zoom, GroupLayout.Alignment.TRAILING)
                        .addComponent(penStyle))
                .addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(lineThicknessText, 60, 60, 2000).addComponent(zoomText, 60, 60, 2000)
                        .addComponent(dimensions, GroupLayout.Alignment.LEADING)));

        settingsLayout.setVerticalGroup(settingsLayout.createSequentialGroup().addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lfgColor, 30, 30, 30).addComponent(foregroundColor, 30, 30, 30).addComponent(foregroundColorPreview, 30, 30, 30).addComponent(llineThickness, 30, 30, 30)
                .addComponent(lineThickness, 30, 30, 30).addComponent(lineThicknessText, 30, 30, 30)).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(lbgColor, 30, 30, 30).addComponent(backgroundColor, 30, 30, 30).addComponent(backgroundColorPreview, 30, 30, 30).addComponent(lzoom, 30, 30, 30)
                .addComponent(zoom, 30, 30, 30).addComponent(zoomText, 30, 30, 30)).addGroup(settingsLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(ltransparent).addComponent(transparent).addComponent(lpenStyle).addComponent(penStyle).addComponent(dimensions)));
        main.add(settings, BorderLayout.CENTER);

        settingButtons = new JPanel();
        final GroupLayout settingsButtonsLayout = new GroupLayout(settingButtons);
        settingButtons.setLayout(settingsButtonsLayout);
        settingsButtonsLayout.setAutoCreateGaps(true);
        settingsButtonsLayout.setAutoCreateContainerGaps(true);
        settingsButtonsLayout.setHorizontalGroup(settingsButtonsLayout.createSequentialGroup().addComponent(accept, 60, 100, 1000).addGap(20, 60, 100).addComponent(clear, 60, 100, 1000));
        settingsButtonsLayout.setVerticalGroup(settingsButtonsLayout.createParallelGroup().addComponent(accept).addComponent(clear));

        main.add(settingButtons, BorderLayout.SOUTH);

        // The signature
        image = new SignatureDisplayPanel(foregroundColorPreview.getBackground(), backgroundColorPreview.getBackground(), transparent.isSelected());
        image.setBackground(Color.WHITE);
        image.setRenderer((Renderer) penStyle.getSelectedItem());
        image.setLineSize(lineThickness.getValue());
        image.setAntialias(antialias.isSelected());

        // Annotation and Timestamp.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        previewAnnotation = new JLabel(RuntimeOptions.getAnnotation());
        previewTimestamp = new JLabel(sdf.format(new Date()));
        previewAnnotation.setForeground(RuntimeOptions.getTextColor().getColor());
        previewTimestamp.setForeground(RuntimeOptions.getTextColor().getColor());
        previewAnnotation.setFont(annotationFont);
        previewTimestamp.setFont(annotationFont);
        image.add(previewAnnotation);
        image.add(previewTimestamp);

        setDeviceDisplaySize(getDeviceWidth(), getDeviceHeight(), null);

        imageContainer.add(image);
        getContentPane().add(main, BorderLayout.CENTER);
    }

    private void calculateLetterboxes() {
        if (canLetterbox) {
            // Compare the default signature proportion (64/240) with the requested aspect ratio to pick the side to letterbox.
            final double working = 0.2666 / RuntimeOptions.getAspectRatio();
            if (working > 1.0) {
                final double hack = deviceHeight - (deviceHeight / working);
                imageWidth = (int) (deviceWidth * getScale());
                imageHeight = (int) Math.round((deviceHeight - hack) * getScale());
            } else if (working < 1.0) {
                final double hack = deviceWidth - (deviceWidth * working);
                imageWidth = (int) Math.round((deviceWidth - hack) * getScale());
                imageHeight = (int) (deviceHeight * getScale());
            }
        } else {
            imageWidth = (int) (deviceWidth * getScale());
            imageHeight = (int) (deviceHeight * getScale());
        }
    }

    /**
     * Initialize the menu of the user interface.
     */
    private void initializeMenu() {
        final JMenuBar fileMenu = new JMenuBar();

        file = new JMenu();
        file.setText(msgs.getString("signandsave.gui.filemenu"));
        deviceConnect = new JMenu(msgs.getString("signandsave.gui.connect"));
        deviceDisconnect = new JMenuItem(msgs.getString("signandsave.gui.disconnect"));
        deviceDisconnect.setEnabled(false);
        deviceIdentify = new JMenuItem(msgs.getString("signandsave.gui.identifyDevice"));
        file.add(deviceConnect);
        file.add(deviceDisconnect);
        file.add(deviceIdentify);
        file.addSeparator();
        save = new JMenuItem(msgs.getString("signandsave.gui.save"));
        save.setMnemonic('s');
        save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        save.setDisplayedMnemonicIndex(0);
        file.add(save);
        saveToClipboard = new JMenuItem(msgs.getString("signandsave.gui.savetoclipboard"));
        saveToClipboard.setMnemonic('c');
        saveToClipboard.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK));
        saveToClipboard.setDisplayedMnemonicIndex(8);
        file.add(saveToClipboard);
        file.addSeparator();
        fileExit = new JMenuItem(msgs.getString("signandsave.gui.exit"));
        file.add(fileExit);

        edit = new JMenu();
        edit.setText(msgs.getString("signandsave.gui.editmenu"));

        showSettings = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.showsettings"), true);
        showButtons = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.showbuttons"), true);
        alwaysOnTop = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.alwaysontop"), false);
        annotations = new JMenuItem(msgs.getString("signandsave.gui.annotations"));
        useDeviceButtons = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.usedevicebuttons"), true);
        suppressDisconnect = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.suppressdisconnect"), false);
        crop = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.cropsignature"), false);
        antialias = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.smoothsignature"), true);
        preferences = new JMenuItem(msgs.getString("signandsave.gui.autosaveprefs"));
        autoSave = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.enableautosave"), false);
        disableAspect = new JCheckBoxMenuItem(msgs.getString("signandsave.gui.disableaspect"), false);
        if (!RuntimeOptions.isPluginMode() && !RuntimeOptions.isAutoSaveHidden()) {
            edit.add(preferences);
            edit.add(autoSave);
            edit.addSeparator();
        }
        if (!RuntimeOptions.isHideHideOptions()) {
            edit.add(showSettings);
        }
        if (!RuntimeOptions.isHideHideButtons()) {
            edit.add(showButtons);
        }
        if (!RuntimeOptions.isAnnotationsHidden()) {
            edit.add(annotations);
        }
        edit.addSeparator();
        if (!RuntimeOptions.isAlwaysOnTopHidden()) {
            edit.add(alwaysOnTop);
            edit.addSeparator();
        }
        if (!RuntimeOptions.isCropHidden()) {
            edit.add(crop);
        }
        if (!RuntimeOptions.isSmoothHidden()) {
            edit.add(antialias);
        }
        if (!RuntimeOptions.isUseDeviceButtonsHidden()) {
            edit.add(useDeviceButtons);
        }
        if (!RuntimeOptions.isSuppressDeviceDisconnectHidden()) {
            edit.add(suppressDisconnect);
        }
        edit.add(disableAspect);

        help = new JMenu();
        help.setText(msgs.getString("signandsave.gui.help"));
        about = new JMenuItem(msgs.getString("signandsave.gui.about"));
        help.add(about);

        fileMenu.add(file);
        fileMenu.add(edit);
        fileMenu.add(help);
        setJMenuBar(fileMenu);
    }

    /**
     * Update any customized annotations.
     */
    void updateAnnotations() {
        previewAnnotation.setText(RuntimeOptions.getAnnotation());
        previewAnnotation.setForeground(RuntimeOptions.getTextColor().getColor());
        previewTimestamp.setForeground(RuntimeOptions.getTextColor().getColor());
        mgr.updateAnnotationData();
        resizeFrame();
    }

    /**
     * Update the time stamp shown in the preview.
     */
    void updateTimeStamp() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        previewTimestamp.setText(sdf.format(new Date()));
        // Won't need a resize, same length.
    }

    /**
     * Initialize the status bar.
     */
    private void initializeStatusBar() {
        final JPanel panel = new JPanel();
        statusBlock = new JPanel();
        statusLabel = new JLabel();
        firmwareVersionLabel = new JLabel();

        panel.setLayout(new BorderLayout(0, 0));
        statusBlock.setPreferredSize(new Dimension(32, 16));
        statusBlock.setBackground(DISCONNECTED_COLOR);
        statusBlock.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        statusLabel.setText(msgs.getString("signandsave.gui.disconnected"));
        statusLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        firmwareVersionLabel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        panel.add(statusBlock, BorderLayout.WEST);
        panel.add(statusLabel, BorderLayout.CENTER);
        panel.add(firmwareVersionLabel, BorderLayout.EAST);
        panel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xd7, 0xd7, 0xd7)));

        getContentPane().add(panel, BorderLayout.SOUTH);
    }

    /**
     * @return the deviceWidth
     */
    private int getDeviceWidth() {
        return deviceWidth;
    }

    /**
     * @return the deviceHeight
     */
    private int getDeviceHeight() {
        return deviceHeight;
    }

    /**
     * @return the imageWidth
     */
    public int getImageWidth() {
        return imageWidth;
    }

    /**
     * @return the imageHeight
     */
    private int getImageHeight() {
        return imageHeight;
    }

    /**
     * Class to handle identifying the device, primarily for multideviced contexts.
     */
    private class IdentifyingDevices implements Runnable {
        @Override
        public void run() {
            // Keep track of the order for user reference.
            int i = 1;
            try {
                final Device[] devices = DeviceManager.getAttachedDevices();
                for (final Device aDevice : devices) {
                    try {
                        aDevice.open();
                        aDevice.drawText(String.valueOf(i), 5, 5, 0, false);
                        aDevice.close();
                        i++;
                    } catch (IOException ex) {
                        LOGGER.log(Level.WARNING, "Error in writing number to the device: " + i + "-" + aDevice.getModel(), ex);
                    }
                }
            } catch (IOException ex) {
                LOGGER.log(Level.WARNING, "Problem enumerating devices.", ex);
            }
        }
    }

    /**
     * Local class to process EasyScript coming in from the keyboard.
     */
    private final class EasyScriptKeyDispatch implements KeyEventDispatcher, EasyScriptEventListener {
        // Parser for the EasyScript keyboard stream.
        private final EasyScript es;
        private boolean clearOnNext = false;
        // Start not capturing, the first event should be the start of stream.
        private boolean capturing = false;
        private SignAndSaveCoordinateRange deviceRange = null;

        /**
         * Read the EasyScript coming from the keyboard and post the digitized signature on the screen.
         */
        EasyScriptKeyDispatch() {
            es = new EasyScript();
            es.addListener(this);
        }

        @Override
        public boolean dispatchKeyEvent(final KeyEvent event) {
            try {
                es.parse(event);
            } catch (SignatureInvalidException ex) {
                LOGGER.log(Level.WARNING, "Problem parsing EasyScript stream.", ex);
            }
            if (!capturing && (event.getKeyChar() == es.getSignatureProtocol().getStartStream())) {
                capturing = true;
            }
            if (capturing || (event.getKeyChar() == es.getSignatureProtocol().getEndStream())) {
                // Keep the EasyScript stream from reaching the focused component.
                event.consume();
            }
            return false;
        }

        @Override
        public void receiveCoordinate(Coordinate coordinate) {
            SignAndSaveManager.setSafeToDraw(false);
            final double x, y;
            if (deviceRange != null) {
                final int max = (deviceRange.getXMax() > deviceRange.getYMax()) ? deviceRange.getXMax() : deviceRange.getYMax();
                final double xNew = (coordinate.getX() * max) / 240.0;
                final double yNew = (coordinate.getY() * max) / 64.0;

                // Normalize
                x = (xNew - deviceRange.getXMin()) / (deviceRange.getXMax() - (double) deviceRange.getXMin());
                y = (yNew - deviceRange.getYMin()) / (deviceRange.getYMax() - (double) deviceRange.getYMin());
            } else {
                // Normalize.
                x = coordinate.getX() / es.getSignatureProtocol().getWidth();
                y = coordinate.getY() / es.getSignatureProtocol().getHeight();
            }
            // Scale to our own coordinate mapping
            image.addPoint(new Point(x, y, System.currentTimeMillis()));
        }

        @Override
        public void newStroke() {
            image.endStroke();
        }

        @Override
        public void cancel() {
            SignAndSaveManager.setSafeToDraw(false);
            SignAndSave.this.clear();
            capturing = false;
            SignAndSave.this.enableOptions();
        }

        @Override
        public void endOfSignature() {
            SignAndSaveManager.setSafeToDraw(false);
            capturing = false;
            SignAndSave.this.deviceAcceptPressed();
            SignAndSave.this.enableOptions();
            // If the button isn't clicked, clear when the user starts.
            if (!useDeviceButtons.isSelected()) {
                clearOnNext = true;
            }
        }

        @Override
        public void cardSwipe(CardSwipe swipe) {
            // NOOP
        }

        @Override
        public void signatureMetaData(SignatureMetaData metaData) {
            SignAndSaveManager.setSafeToDraw(false);
            SignAndSave.this.disableOptions();
            this.deviceRange = SignAndSaveManager.getDeviceRange();
            if (clearOnNext) {
                image.clearPoints();
                clearOnNext = false;
                capturing = true;
            }
        }
    }
}

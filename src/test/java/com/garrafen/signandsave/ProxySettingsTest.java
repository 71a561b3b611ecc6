package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrafen.signandsave.portalaccess.ProxySettingsDialog;
import com.garrafen.testsupport.ChildJvm;
import com.garrafen.testsupport.StandInServerRule;
import com.garrafen.testsupport.SwingSupport;

import java.awt.Window;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * File, Proxy Settings in the program (stand-in pad, stand-in portal, under Xvfb): the connection test reaches the
 * portal's /devices/products, a proxy at a wrong address makes it fail, and the settings saved with the preferences
 * are applied at the next start (proxy host and port, ProxyAuthenticator with the user name and password).
 */
public class ProxySettingsTest {
    /**
     * Button, label and message texts are looked up in this bundle, so the tests find controls by
     * the text they display.
     */
    private static final ResourceBundle STRINGS = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");
    @ClassRule
    public static StandInServerRule portal = new StandInServerRule();
    /**
     * Set once in start; the child JVM gets it as its user.home, so it reads the preferences saved
     * here.
     */
    private static String home;

    @BeforeClass
    public static void start() throws Exception {
        home = Files.createTempDirectory("proxy-home").toString();
        System.setProperty("portal.url", portal.getBaseUrl());
        // All properties are set before main is called, because the start reads them.
        System.setProperty("user.home", home);
        System.setProperty("updates.url", "http://127.0.0.1:9/");
        // the JDK never sends requests for 127.* through a proxy unless told so; the stand-in portal is on 127.0.0.1
        System.setProperty("http.nonProxyHosts", "");
        // Started once for the class, so the tests reuse its window and any option one test
        // changes is still set in the next.
        SignAndSaveManager.main(new String[0]);
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingSupport.disposeAll();
    }

    @After
    public void closeDialogs() throws Exception {
        // Disposing every open proxy dialog on the event thread keeps the next test's
        // waitForWindow from finding a leftover dialog.
        SwingUtilities.invokeAndWait(() -> {
            for (Window dialog : Window.getWindows()) {
                if (dialog instanceof ProxySettingsDialog) {
                    dialog.dispose();
                }
            }
        });
    }

    @Test
    public void connectionTestThenProxySavedAndAppliedAtTheNextStart() throws Exception {
        SignAndSave window = SwingSupport.waitForWindow(SignAndSave.class, w -> true);
        SwingSupport.chooseMenuItem(window, STRINGS.getString("signandsave.gui.proxySettings"));
        ProxySettingsDialog dialog = SwingSupport.waitForWindow(ProxySettingsDialog.class, w -> true);
        SwingSupport.clickLater(dialog, STRINGS.getString("ProxyDialog.testConnection.text"));
        SwingSupport.waitForText(dialog, STRINGS.getString("ProxyDialog.testSuccess.text"));

        int closedPort;
        // Binding port 0 gets a free loopback port, and closing the socket at once leaves nothing
        // listening there, so a proxy pointed at it makes the connection test fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        SwingUtilities.invokeAndWait(() -> SwingSupport.find(dialog, JButton.class,
                button -> STRINGS.getString("ProxyDialog.proxyYes.text").equals(button.getText())).get(0).doClick());
        // Each value ends with Enter, which commits the field as leaving it does.
        SwingSupport.type(field(dialog, JTextField.class, "ProxyDialog.proxyServerAddressLabel.text"), "127.0.0.1\n");
        SwingSupport.type(field(dialog, JTextField.class, "ProxyDialog.proxyServerPortLabel.text"), closedPort + "\n");
        SwingUtilities.invokeAndWait(() -> SwingSupport.find(dialog, JRadioButton.class,
                button -> STRINGS.getString("ProxyDialog.proxyServerAuthYes.text").equals(button.getText())).get(0).doClick());
        SwingSupport.type(field(dialog, JTextField.class, "ProxyDialog.proxyServerAuthUserNameLabel.text"), "proxy-user\n");
        SwingSupport.type(field(dialog, JPasswordField.class, "ProxyDialog.proxyServerAuthPasswordLabel.text"), "proxy-pw\n");
        SwingSupport.clickLater(dialog, STRINGS.getString("ProxyDialog.testConnection.text"));
        SwingSupport.waitForText(dialog, STRINGS.getString("ProxyDialog.testFail.text"));

        // as closing the window does
        RuntimeOptions.saveProperties();
        // The child gets the same home and no portal.url, so what it prints comes from the saved
        // preferences.
        Process next = ChildJvm.start(Collections.emptyMap(),
                Arrays.asList("-Duser.home=" + home, "-Dupdates.url=http://127.0.0.1:9/"), NextStart.class);
        assertTrue(next.waitFor(60, TimeUnit.SECONDS));
        // The expected line is host, the closed port, then the user name and password as typed
        // above.
        assertEquals("127.0.0.1:" + closedPort + " proxy-user proxy-pw",
                new String(next.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    }

    @Test
    public void proxyFieldsLeftBlankAreSavedEmpty() throws Exception {
        // Resetting the shared option first, since the other test may already have turned the
        // proxy on, so that clicking Yes turns it on from a known state.
        RuntimeOptions.setProxyServerUsed(false);
        SignAndSave window = SwingSupport.waitForWindow(SignAndSave.class, w -> true);
        SwingSupport.chooseMenuItem(window, STRINGS.getString("signandsave.gui.proxySettings"));
        ProxySettingsDialog dialog = SwingSupport.waitForWindow(ProxySettingsDialog.class, w -> true);
        SwingUtilities.invokeAndWait(() -> SwingSupport.find(dialog, JButton.class,
                button -> STRINGS.getString("ProxyDialog.proxyYes.text").equals(button.getText())).get(0).doClick());
        SwingUtilities.invokeAndWait(() -> SwingSupport.find(dialog, JRadioButton.class,
                button -> STRINGS.getString("ProxyDialog.proxyServerAuthYes.text").equals(button.getText())).get(0).doClick());
        // Enter in the blank address field saves, as leaving a field does
        SwingSupport.type(field(dialog, JTextField.class, "ProxyDialog.proxyServerAddressLabel.text"), "\n");
        // All four stored values must be empty strings, not null.
        assertEquals(Arrays.asList("", "", "", ""), Arrays.asList(RuntimeOptions.getProxyServerAddress(),
                RuntimeOptions.getProxyServerPort(), RuntimeOptions.getProxyServerUsername(), RuntimeOptions.getProxyServerPassword()));
        // Clicking No leaves the proxy off for whatever runs next in this JVM.
        SwingUtilities.invokeAndWait(() -> SwingSupport.find(dialog, JButton.class,
                button -> STRINGS.getString("ProxyDialog.proxyNo.text").equals(button.getText())).get(0).doClick());
    }

    /**
     * Finds the field that is showing with this hint's displayed text.
     */
    private static <T extends JTextField> T field(ProxySettingsDialog dialog, Class<T> type, String hint) {
        return SwingSupport.showingField(dialog, type, STRINGS.getString(hint));
    }

    /**
     * Child JVM: the next start; prints the proxy it set and the credentials the default authenticator gives a proxy.
     */
    public static final class NextStart {
        public static void main(String[] args) throws Exception {
            // main sends System.out to the log, so write to the process's own output
            PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
            SignAndSaveManager.main(args);
            // Asks the default authenticator for proxy credentials on the host and port the start
            // set; parseInt throws if no http.proxyPort was set.
            PasswordAuthentication credentials = Authenticator.requestPasswordAuthentication(
                    System.getProperty("http.proxyHost"), null, Integer.parseInt(System.getProperty("http.proxyPort")),
                    "http", "proxy", "basic", null, Authenticator.RequestorType.PROXY);
            out.println(System.getProperty("http.proxyHost") + ":" + System.getProperty("http.proxyPort") + " "
                    + credentials.getUserName() + " " + new String(credentials.getPassword()));
            // System.exit is needed because the started window keeps the JVM running, and the
            // parent waits at most 60 seconds for it.
            System.exit(0);
        }
    }
}

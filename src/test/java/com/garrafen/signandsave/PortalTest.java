/*
 * Drives the License menu against a local portal server that never grants a licence. startPortal
 * sets the portal and home properties, creates one account with two organisations and one with a
 * single organisation, and starts the program through main. Every test shares the program's
 * window, and after each test the windows it owns are disposed. Each test opens a License menu
 * entry, types into fields found by their hints and waits for the bundle's texts. The trial and
 * download tests end with assertNothingLicensed: no file in the licence folder and mouse signing
 * still off.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrafen.signandsave.portalaccess.LicenseUpdater;
import com.garrafen.signandsave.portalaccess.RequestTouchSignDialog;
import com.garrafen.signandsave.portalaccess.Session;
import com.garrafen.testsupport.StandInServerRule;
import com.garrafen.testsupport.SwingSupport;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The License menu of the program (started with the stand-in pad and the stand-in portal, under Xvfb): the licence
 * viewer, Try Touch Signing and the licence updater. The portal never grants a licence: the trial and the download
 * end in the error the dialog shows, nothing reaches the licence folder and mouse signing stays locked.
 */
public class PortalTest {
    /**
     * Expected labels and messages are looked up by key, so the checks follow the bundle's
     * wording.
     */
    private static final ResourceBundle STRINGS = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");
    /**
     * As a class rule, the server starts before startPortal and stays up for all tests, so its URL
     * exists before WebService is first used.
     */
    @ClassRule
    public static StandInServerRule portal = new StandInServerRule();
    /**
     * The licence folder under the temporary home, which assertNothingLicensed checks.
     */
    private static File licenses;
    /**
     * The single main window, shared by every test because the program is started once for the
     * whole class.
     */
    private static SignAndSave window;

    @BeforeClass
    public static void startPortal() throws Exception {
        File home = Files.createTempDirectory("portal-home").toFile();
        licenses = new File(home, ".garrafen/licenses");
        // WebService reads portal.url once, when it is loaded
        System.setProperty("portal.url", portal.getBaseUrl());
        // Set before main starts, so the program's home and licence folder lie in the temporary
        // directory.
        System.setProperty("user.home", home.getPath());
        // an account with two organisations
        WebService.createUser("bea@example.com", "Bea", "Lee", "", "", false, false, "pass-1".toCharArray());
        Session session = WebService.authenticateUser("bea@example.com", "pass-1".toCharArray());
        // The organisations are created in the order Zeta, then Alpha. The wrong-password test
        // expects them listed as Alpha, then Zeta, at indexes 1 and 2.
        WebService.createOrg(session, "Zeta Works");
        WebService.createOrg(session, "Alpha Works");
        // an account with one organisation
        WebService.createUser("cy@example.com", "Cy", "Park", "", "", false, false, "pass-2".toCharArray());
        WebService.createOrg(WebService.authenticateUser("cy@example.com", "pass-2".toCharArray()), "Solo Works");
        System.setProperty("updates.url", "http://127.0.0.1:9/");
        // The program is started with no arguments, as a user starts it, and the test then waits
        // for its main window.
        SignAndSaveManager.main(new String[0]);
        window = SwingSupport.waitForWindow(SignAndSave.class, w -> true);
    }

    @AfterClass
    public static void stopPortal() throws Exception {
        SwingSupport.disposeAll();
    }

    @After
    public void closeDialogs() throws Exception {
        // Runs on the event thread and disposes every window the main window owns, so each test
        // opens its dialog fresh.
        SwingUtilities.invokeAndWait(() -> {
            for (Window dialog : window.getOwnedWindows()) {
                dialog.dispose();
            }
        });
    }

    @Test
    public void licenceViewerListsNoLicenceAndTheLicenceFolder() throws Exception {
        SwingSupport.chooseMenuItem(window, STRINGS.getString("signandsave.gui.licenses"));
        LicenseViewer viewer = SwingSupport.waitForWindow(LicenseViewer.class, w -> true);
        SwingSupport.waitForText(viewer, "\nLicense file search path:\n----" + licenses.getAbsolutePath() + "\n");
        // Every pane other than the one showing the search path must be empty, so no entitlement
        // is listed.
        for (JTextPane entitlements : SwingSupport.find(viewer, JTextPane.class, pane -> !pane.getText().contains("path"))) {
            assertEquals("", entitlements.getText());
        }
    }

    @Test
    public void newAccountIsVerifiedThenTheTrialIsRefused() throws Exception {
        RequestTouchSignDialog dialog = openTrialDialog();
        SwingSupport.clickLater(dialog, STRINGS.getString("LicenseUpdater.needAccountButton.text"));
        SwingSupport.waitForText(dialog, STRINGS.getString("NewAccount.firstName.text"));
        // OK with every field blank must bring up the missing-information message.
        SwingSupport.clickLater(dialog, STRINGS.getString("NewAccount.okButton.text"));
        SwingSupport.waitForText(dialog, STRINGS.getString("NewAccount.missingInformation.text"));

        type(dialog, "NewAccount.firstName.text", "Ann");
        type(dialog, "NewAccount.lastName.text", "Lee");
        SwingUtilities.invokeAndWait(() -> {
            // The first showing combo box on the new-account panel is the country list.
            JComboBox<?> countries = SwingSupport.find(dialog, JComboBox.class, JComboBox::isShowing).get(0);
            for (int i = 0; i < countries.getItemCount(); i++) {
                if (countries.getItemAt(i).toString().startsWith("United Kingdom")) {
                    countries.setSelectedIndex(i);
                }
            }
        });
        type(dialog, "NewAccount.phoneNumber.text", "20 7946 0000");
        JTextField email = SwingSupport.showingField(dialog, JTextField.class, STRINGS.getString("LicenseUpdater.emailAddress.text"));
        // An address with no domain ending must bring up the invalid-email message; typing .com
        // later completes it.
        SwingSupport.type(email, "ann@example");
        type(dialog, "LicenseUpdater.password.text", "s3cret=1");
        type(dialog, "NewAccount.verifyPassword.text", "s3cret=1\n");
        SwingSupport.waitForText(dialog, STRINGS.getString("NewAccount.invalidemail.text"));
        // The country's dialling code is put before the number as typed: +44, then 20 7946 0000.
        assertEquals("+4420 7946 0000", dialog.getPhoneNumber());

        // created, verified at once by the poll, signed in; no organisation yet
        SwingSupport.type(email, ".com\n");
        SwingSupport.waitForText(dialog, STRINGS.getString("NewAccount.organization.text"));
        type(dialog, "NewAccount.organization.text", "Ann's Office\n");
        JButton request = SwingSupport.find(dialog, JButton.class,
                button -> STRINGS.getString("LicenseUpdater.requestTrialButton.text").equals(button.getText())).get(0);
        // Waits for the trial button to show, then queues its click so this thread can wait for
        // the reply.
        SwingSupport.waitUntil("the trial request", request::isShowing);
        SwingUtilities.invokeLater(request::doClick);
        // The portal refuses the trial, and the dialog shows the expired-trial message.
        SwingSupport.waitForText(dialog, STRINGS.getString("LicenseUpdater.TouchSignTrialExpired.text"));
        assertNothingLicensed();
    }

    @Test
    public void wrongPasswordIsRefusedThenTheUserChoosesAnOrganisation() throws Exception {
        RequestTouchSignDialog dialog = openTrialDialog();
        type(dialog, "LicenseUpdater.emailAddress.text", "bea@example.com");
        JPasswordField password = SwingSupport.showingField(dialog, JPasswordField.class, STRINGS.getString("LicenseUpdater.password.text"));
        // Typed text is appended and the newline submits, so this first try is one character short
        // of the real password.
        SwingSupport.type(password, "pass-\n");
        SwingSupport.waitForText(dialog, STRINGS.getString("LicenseUpdater.AuthenticationError.text"));

        // The appended 1 completes the password, and the newline submits it again.
        SwingSupport.type(password, "1\n");
        SwingSupport.waitUntil("the organisations", () -> !SwingSupport.find(dialog, JComboBox.class, JComboBox::isShowing).isEmpty());
        SwingUtilities.invokeAndWait(() -> {
            JComboBox<?> organisations = SwingSupport.find(dialog, JComboBox.class, JComboBox::isShowing).get(0);
            // The two names sit at indexes 1 and 2, in alphabetical order.
            assertEquals("Alpha Works", organisations.getItemAt(1).toString());
            assertEquals("Zeta Works", organisations.getItemAt(2).toString());
            organisations.setSelectedIndex(2);
        });
        SwingSupport.waitForText(dialog, "Zeta Works");
        assertEquals(1, dialog.getOrg());
    }

    @Test
    public void theOnlyOrganisationIsChosenAtSignIn() throws Exception {
        RequestTouchSignDialog dialog = openTrialDialog();
        type(dialog, "LicenseUpdater.emailAddress.text", "cy@example.com");
        type(dialog, "LicenseUpdater.password.text", "pass-2\n");
        SwingSupport.waitForText(dialog, "Solo Works");
        // With only one organisation, nothing has to be chosen: the dialog's organisation matches
        // the id the server gives for that account's first assigned organisation.
        assertEquals(WebService.authenticateUser("cy@example.com", "pass-2".toCharArray()).getData().getAssignedOrgs().get(0).getId(),
                dialog.getOrg());
    }

    @Test
    public void optionalJobTitleAndPhoneNumberLeftBlankAreSentEmpty() throws Exception {
        RequestTouchSignDialog dialog = openTrialDialog();
        SwingSupport.clickLater(dialog, STRINGS.getString("LicenseUpdater.needAccountButton.text"));
        SwingSupport.waitForText(dialog, STRINGS.getString("NewAccount.firstName.text"));
        // Both optional fields read as empty strings before anything is typed.
        assertEquals("", dialog.getJobTitle());
        assertEquals("", dialog.getPhoneNumber());
    }

    @Test
    public void licenceUpdaterSignsInButTheDownloadIsRefused() throws Exception {
        SwingSupport.chooseMenuItem(window, STRINGS.getString("signandsave.gui.licenseupdater"));
        LicenseUpdater updater = SwingSupport.waitForWindow(LicenseUpdater.class, w -> true);
        // JPasswordField is also a JTextField, so password fields are excluded to reach the email
        // field.
        JTextField email = SwingSupport.find(updater, JTextField.class, field -> !(field instanceof JPasswordField)).get(0);
        SwingSupport.type(email, "bea@example.com");
        SwingSupport.type(SwingSupport.find(updater, JPasswordField.class, field -> true).get(0), "pass-1\n");
        SwingSupport.waitForText(updater, STRINGS.getString("LicenseUpdater.LoginSuccess.text"));
        SwingSupport.clickLater(updater, STRINGS.getString("LicenseUpdater.downloadLicenseButton.text"));
        // Sign-in succeeds, but the download fails with the bundle's message.
        SwingSupport.waitForText(updater, STRINGS.getString("LicenseUpdater.LicenseDownloadFailed.text"));
        assertNothingLicensed();
    }

    private static void assertNothingLicensed() {
        // The licence folder is either absent or empty.
        assertTrue(!licenses.exists() || licenses.list().length == 0);
        assertFalse(SignAndSaveManager.canMouseSign());
    }

    /** License, Try Touch Signing: the connection test, then the sign-in panel. */
    private static RequestTouchSignDialog openTrialDialog() throws Exception {
        SwingSupport.chooseMenuItem(window, STRINGS.getString("signandsave.gui.trytouchsign"));
        RequestTouchSignDialog dialog = SwingSupport.waitForWindow(RequestTouchSignDialog.class, w -> true);
        // The login button's text shows once the connection test is over and the sign-in panel is
        // up.
        SwingSupport.waitForText(dialog, STRINGS.getString("LicenseUpdater.loginButton.text"));
        return dialog;
    }

    /** Types into the showing field that still shows the hint of this key. */
    private static void type(RequestTouchSignDialog dialog, String hint, String text) throws Exception {
        // Finds the showing JTextField with the hint this key names and types the text into it; a
        // trailing newline in the text submits the form.
        SwingSupport.type(SwingSupport.showingField(dialog, JTextField.class, STRINGS.getString(hint)), text);
    }
}

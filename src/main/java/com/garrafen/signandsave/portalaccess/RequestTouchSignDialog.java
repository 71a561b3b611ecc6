package com.garrafen.signandsave.portalaccess;

import com.garrafen.signandsave.JTextFieldHelper;
import com.garrafen.signandsave.phonenumbers.CountryCode;
import com.garrafen.signandsave.phonenumbers.PhoneNumbers;
import com.garrafen.signandsave.resources.Resources;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.validator.routines.EmailValidator;

public class RequestTouchSignDialog extends JDialog {

    /**
     * Every visible string comes from this bundle, loaded once per dialog for the default locale;
     * a missing key makes getString throw MissingResourceException, which would abort construction
     * when it happens inside a card builder.
     */
    private ResourceBundle resource = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");
    /**
     * modularPanel is the card container; every card switch in the class casts its layout to
     * CardLayout and selects a card by one of the string names registered in makeModularDialogs.
     */
    private JPanel mainPanel, titlePanel, loginPanel, modularPanel, cancelPanel, downloadLicensePanel,
            salesPanel;
    private JLabel loginLabel;

    private JButton cancelButton;

    private JTextField emailTextField;
    private JPasswordField passwordTextField;

    /**
     * True while the sign-in field shows its grey hint instead of user text. The key listeners
     * flip these flags before the typed character reaches the document, and the document listeners
     * and Enter handling read them, so the order matters.
     */
    private boolean emailFieldEmpty = true, passwordFieldEmpty = true;
    private JLabel emailAddressLabel, passwordLabel;
    private JButton forgotPasswordButton, loginButton, needAccountButton;

    /**
     * Forgot-password card widgets; forgotEmailFieldEmpty follows the same hint pattern through
     * popLabel.
     */
    private JLabel forgotEmailAddressLabel;
    private JTextField forgotEmailAddressTextField;
    private boolean forgotEmailFieldEmpty = true;
    private JButton resendPasswordButton;
    /**
     * forgotPasswordCancelButton returns to sign-in before a reset is requested;
     * forgotPasswordCancelButton2 is a hidden sign-in button revealed after a successful reset.
     */
    private JButton forgotPasswordCancelButton, forgotPasswordCancelButton2;
    private JLabel forgotPasswordMsgLabel;

    /**
     * Shared message pane on the sign-in card, reused for both authentication and unverified-email
     * errors.
     */
    private JTextPane errorPane;

    private JLabel firstNameLabel;
    private JTextField firstNameField;
    /**
     * New-account placeholder flags are kept by popLabel. allRequiredFieldsFilledIn and
     * highlightBlankFields read the five required ones: first name, last name, email, password and
     * confirmation.
     */
    private boolean firstNameEmpty = true;

    private JLabel lastNameLabel;
    private JTextField lastNameField;
    private boolean lastNameEmpty = true;

    private JLabel jobTitleLabel;
    private JTextField jobTitleField;
    /**
     * Job title is optional; getJobTitle returns an empty string while this is true, so the hint
     * text is never reported as a job title.
     */
    private boolean jobTitleEmpty = true;

    /**
     * Raw JComboBox filled from PhoneNumbers.GetCountryCodes(); getPhoneNumber casts the selection
     * to CountryCode, so items put in it must be CountryCode instances or that cast fails.
     */
    private JComboBox countryCodeComboBox;

    private JLabel phoneNumberLabel;
    private JTextField phoneNumberField;
    /**
     * Besides marking the hint, this flag narrows which characters the phone key filter accepts:
     * only digits and '+' are allowed while it is true.
     */
    private boolean phoneNumberEmpty = true;

    private JLabel newUserEmailLabel;
    private JTextField newUserEmailField;
    private boolean newUserEmailEmpty = true;

    private JCheckBox requestDevInfoCheckbox;
    private JCheckBox requestMarketingInfoCheckbox;

    private JLabel newPasswordLabel;
    private JPasswordField newPasswordField;
    private boolean newPasswordEmpty = true;

    private JLabel confirmPasswordLabel;
    private JPasswordField confirmPasswordField;
    private boolean confirmPasswordEmpty = true;

    private JButton newUserCancelButton;

    private JButton createUserButton;
    private JLabel newUserErrorMsgLabel;
    /**
     * Organization picker. popOrgs puts a placeholder OrgItem with id -1 at index 0, and real
     * organizations follow from index 1; the action listener added in makeOrgDialog treats index 0
     * and below as "no organization".
     */
    private javax.swing.JComboBox<OrgItem> primaryOrg;

    private JLabel createOrgLabel;
    private JTextField createOrgField;
    /**
     * Read by getNewOrganizationName together with createOrgCheckBox; the checkbox can fill the
     * field without changing this flag.
     */
    private boolean createOrgFieldEmpty = true;

    private JButton createOrgButton;
    JTextPane createOrgError;
    private JCheckBox createOrgCheckBox;

    /**
     * Shows the new account's email on the verify card; createUser sets it before reporting
     * CREATE_ACCOUNT.
     */
    private JLabel verifyEmailAddress;

    private JButton verifyBackButton;
    private JButton verifyResendButton;

    private JLabel verifySpinner;
    private JLabel verifyMsgLabel;

    private JLabel orgNameLabel;
    private JButton changeOrgButton;

    private JButton requestTrialButton;
    private JButton downloadLicenseButton;
    private JButton touchSignStore;
    private JButton contactSales;

    private JTextPane requestTrialMsgLabel;
    private JTextPane downloadLicenseMsgLabel;

    /**
     * Inner CardLayout holding two images, "TEST" and "FAIL", switched by showConnectionTesting
     * and showConnectionFailed.
     */
    private JPanel connectionTestGraphic;
    private JButton testConnectionButton;
    private JButton proxySettingsButton;

    private JButton closeButton;

    /**
     * Card panels, assigned once in makeModularDialogs and registered under the names used by the
     * show* methods.
     */
    private JPanel connectionFailedPanel;
    private JPanel signInPanel;
    private JPanel forgotPasswordPanel;
    private JPanel createUserPanel;
    private JPanel orgPanel;
    private JPanel creatOrgPanel;
    private JPanel licensePanel;
    private JPanel verifyEmailPanel;
    /**
     * Recomputed by both sign-in document listeners. It is true once the password flag reports
     * real input and the email text passes EmailValidator, and it both enables the login button
     * and lets Enter sign in.
     */
    private  boolean fieldsFilledIn = false;

    /**
     * Action codes passed to Observer.update and kept in returnStatus; the observer uses them to
     * pick which getters to read, for example CREATE_ACCOUNT for the getNewUser* values or
     * RESET_PASSWORD for getForgotPasswordEmailAddress.
     */
    public static final int NOACTION = 0;
    public static final int OK = 1;
    public static final int CANCEL = 2;
    public static final int RESEND_VERIFY = 3;
    public static final int CREATE_ORG = 4;
    public static final int PROXY_SETTINGS = 5;
    public static final int REQUEST_TRIAL = 6;
    public static final int TEST_CONNECTION = 8;
    public static final int RESET_PASSWORD = 9;
    public static final int CREATE_ACCOUNT = 10;
    /**
     * Last action code reported. Each action overwrites it and nothing resets it to NOACTION, so
     * getReturnStatus gives the most recent action rather than the visible card.
     */
    private int returnStatus = NOACTION;
    /**
     * LABEL_COLOR colours the small captions above fields and some links; SUCCESS_COLOR and
     * ERROR_COLOR colour status messages; FIELD_TEXT_COLOR is the initial hint colour of the
     * sign-in fields.
     */
    private static final Color LABEL_COLOR = new Color(35, 109, 167);
    private static final Color SUCCESS_COLOR = new Color(40, 149, 76);
    private static final Color ERROR_COLOR = new Color(185, 32, 37);
    private static final Color FIELD_TEXT_COLOR = new Color(181, 181, 181);

    /**
     * Width given to errorPane before it is shown, so the message wraps at 250 pixels inside the
     * card instead of stretching it.
     */
    private static final int PREFERRED_WIDTH = 250;
    /**
     * Registered listeners, notified in insertion order.
     */
    private final List<Observer> observers = new ArrayList<>();
    /**
     * Apache Commons Validator singleton shared by the format checks in createUser,
     * setEmailAddress and the sign-in document listeners.
     */
    EmailValidator emailValidator = EmailValidator.getInstance();

    /**
     * No duplicate check: registering the same observer twice makes it receive every action twice.
     * No method removes observers.
     */
    public void addObserver(Observer obs) {
        observers.add(obs);
    }
    /**
     * Calls the observers synchronously in registration order. Callers set returnStatus first, so
     * an observer can also read getReturnStatus. Registering another observer from inside update
     * would make ArrayList.forEach throw ConcurrentModificationException.
     */
    private void notifyObservers(int action) {
        observers.forEach((obs) -> {
            obs.update(action);
        });
    }

    /**
     * The dialog's single channel to its host: update receives one of the action codes above, and
     * the host answers by calling the public getters and show* methods.
     */
    public interface Observer {
        void update(int returnStatus);
    }

    /**
     * width 520 and height 700 size the content pane. Inside it, the vertical group pins the
     * heading at 60 pixels, the card area at 573 and the footer at 69.
     */
    public RequestTouchSignDialog(JFrame parentFrame, String title) {
        super(parentFrame, title);
        int width = 520;
        int height = 700;

        // HIDE_ON_CLOSE keeps the dialog and all of its field state for reuse; the window listener
        // added at the end of this constructor also reports CANCEL.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setResizable(true);
        Container contentPane = getContentPane();

        // make the containers
        mainPanel = new JPanel();

        // Heading and footer are built before the cards. makeFooter assigns cancelButton, which
        // the listener near the end of this constructor needs.
        titlePanel = makeHeading(width);
        cancelPanel = makeFooter(width);


        contentPane.setMaximumSize(new Dimension(width, height));
        contentPane.setPreferredSize(new Dimension(width, height));

        // Builds all eight cards. This is what assigns the field, button and label members used by
        // the rest of the constructor and by every public method, so nothing that touches them may
        // move above this call.
        modularPanel = makeModularDialogs();
        modularPanel.setPreferredSize(new Dimension(width, height));
        modularPanel.setMaximumSize(new Dimension(width, height));
        // Zero border so the card area's full 520 width is available to the cards.
        modularPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));


        // GroupLayout over the content pane with two dimensions: the horizontal group centres the
        // three rows, and the vertical group stacks them.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);


        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(titlePanel)
                                .addComponent(modularPanel)
                                .addComponent(cancelPanel)

                        )
        );


        // Each row has min = preferred = max, so switching cards never changes the row heights;
        // only pack calls after messages appear change the dialog size.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(titlePanel,60,60,60)
                                .addComponent(modularPanel,573,573,573)
                                .addComponent(cancelPanel,69,69,69)
                        )
        );

        // The password field starts out showing its hint as readable text, so masking is off (echo
        // char 0) until the key listener sees the first real character.
        passwordTextField.setEchoChar((char) 0);
        passwordTextField.setForeground(Color.GRAY);
        // Login stays disabled until a document listener finds a valid email plus real password
        // input.
        loginButton.setEnabled(false);
        // Grey hint colour for the email field; the key listener switches it to black on the first
        // real character.
        emailTextField.setForeground(Color.GRAY);

        // set the properties

        setResizable(false);
        // pack sizes the window from the content pane's preferred size before it is centred, so
        // centring uses the final size.
        pack();
        // center it over the parent frame
        setLocationRelativeTo(parentFrame);

        // Closing the parent frame hides this dialog and reports CANCEL, so the observer learns of
        // it even if the dialog itself was never closed.
        parentFrame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                setVisible(false);
                returnStatus = CANCEL;
                notifyObservers(returnStatus);
                super.windowClosing(e);
            }
        });

        // The footer Cancel neither hides the dialog nor changes the card; it only records and
        // reports CANCEL.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnStatus = CANCEL;
                notifyObservers(returnStatus);
            }
        });

        // Closing the dialog window reports CANCEL as well, on top of the hiding that
        // HIDE_ON_CLOSE already does.
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent windowEvent) {
                returnStatus = CANCEL;
                notifyObservers(returnStatus);
                super.windowClosed(windowEvent);
            }
        });
    }

    /**
     * Reports OK without checking the fields; callers reach it only when fieldsFilledIn is true or
     * through the login button, which is enabled under the same condition. The observer reads
     * getEmailAddress and getPassword.
     */
    private void signIn() {
        returnStatus = OK;
        notifyObservers(returnStatus);
    }

    /**
     * Host callback after a successful sign-in. It only clears the sign-in error; card selection
     * is left to popOrgs or the show* methods.
     */
    public void authenticated() {
        hideErrorMsg();
    }

    /**
     * Validates the new-account card in three ordered steps and stops at the first failure,
     * showing that step's message and repacking: blank required fields, then email format, then
     * password match. Example: all fields filled but the email is "name@", so EmailValidator
     * rejects it, the invalid-email text appears, and the passwords are not compared.
     */
    private void createUser() {
        // Required-field check uses the placeholder flags, not the text, because an untouched
        // field holds its hint text, which is not empty.
        if (!allRequiredFieldsFilledIn()) {
            // If there are required fields left blank, put up an error message
            highlightBlankFields();
            newUserErrorMsgLabel.setText(resource.getString("NewAccount.missingInformation.text"));
            newUserErrorMsgLabel.setVisible(true);
            pack();
            return;
        }

        if (!emailValidator.isValid(getNewUserEmailAddress())) {
            newUserErrorMsgLabel.setText(resource.getString("NewAccount.invalidemail.text"));
            newUserErrorMsgLabel.setVisible(true);
            pack();
            return;
        }

        // Arrays.equals compares the two char arrays element by element without building Strings
        // from the passwords.
        if (!Arrays.equals(newPasswordField.getPassword(),confirmPasswordField.getPassword())) {
            newUserErrorMsgLabel.setText(resource.getString("NewAccount.passwordDoesntMatchError.text"));
            newUserErrorMsgLabel.setVisible(true);
            pack();
            return;
        }

        // The verify-email card displays this address; it is set before notifying, so the card
        // already shows it when the observer calls showVerifyEmail.
        verifyEmailAddress.setText(getNewUserEmailAddress());

        // Success only reports CREATE_ACCOUNT; the card does not change here.
        returnStatus = CREATE_ACCOUNT;
        notifyObservers(returnStatus);
    }

    /**
     * Thin wrapper used by the sign-in document listeners.
     */
    private boolean isValidEmailAddress (String emailAddress) {
        return emailValidator.isValid(emailAddress);

    }

    /**
     * Prefills the sign-in email. EmailValidator.isValid returns false for null, so null or a
     * rejected address becomes an empty string and the field is cleared and flagged empty. A valid
     * address turns the field black, shows its caption and clears the flag, so the next key is
     * treated as an edit rather than a first character.
     */
    public void setEmailAddress(String emailAddress) {
        if (!emailValidator.isValid(emailAddress)) {
            emailAddress = "";
        }
        emailTextField.setText(emailAddress);

        if (emailAddress.isEmpty()) {
            emailFieldEmpty = true;
            emailTextField.setForeground(Color.GRAY);
            emailAddressLabel.setText(" ");
        } else {
            emailFieldEmpty = false;
            emailTextField.setForeground(Color.BLACK);
            emailAddressLabel.setText(resource.getString("LicenseUpdater.emailAddress.text"));
        }
    }


    /**
     * Fills the organization picker and chooses the next card from the number of entries. The list
     * has orgList's entries plus one placeholder. Example: three organizations give four items and
     * show "ORG"; an empty list leaves one item and shows "CREATE_ORG"; a single organization
     * gives two items, so it is selected and "LICENSE" is shown.
     */
    public void popOrgs(List<OrgItem> orgList) {
        // Clears the entries from any earlier call so a repeated popOrgs does not duplicate
        // entries.
        primaryOrg.removeAllItems();
        // Placeholder at index 0 with id -1; choosing it in the picker sends the user to the
        // create-organization card.
        OrgItem noOrgSelected = new OrgItem(-1,resource.getString("LicenseUpdater.chooseOrganization.combobox.secondOption"));
        primaryOrg.addItem(noOrgSelected);
        for (OrgItem orgItem : orgList) {
            primaryOrg.addItem(orgItem);
        }
        // A new renderer is installed on each call; it shows this caption in the closed combo
        // while nothing is selected.
        primaryOrg.setRenderer(new CustomComboBoxRenderer(resource.getString("LicenseUpdater.Organization.text")));
        // Clearing the selection makes the closed combo show the renderer's caption instead of the
        // placeholder item.
        primaryOrg.setSelectedIndex(-1);

        // Selection changes above can reach primaryOrg's action listener, which switches cards
        // itself; the show calls below come last, so their choice is what stays visible.
        CardLayout cl = (CardLayout)(modularPanel.getLayout());
        // Item count includes the placeholder, so more than two means at least two real
        // organizations.
        if (primaryOrg.getItemCount()>2) {
            // Many to choose from
            cl.show(modularPanel, "ORG");
        } else if (primaryOrg.getItemCount() == 1) {
            // None to choose from
            cl.show(modularPanel, "CREATE_ORG");
        } else {
            // Only one organization - go straight to the license panel
            primaryOrg.setSelectedIndex(1);
            // Index 1 is the single real organization; selecting it also lets the picker's
            // listener set orgNameLabel to that organization's name.
            cl.show(modularPanel, "LICENSE");
        }
    }

    /**
     * Raw field text. While emailFieldEmpty is true this is the hint text, not an address.
     */
    public String getEmailAddress() {
        return emailTextField.getText();
    }

    /**
     * Raw field text. While forgotEmailFieldEmpty is true this is the hint text; the Enter key and
     * the OK button report RESET_PASSWORD without checking that flag.
     */
    public String getForgotPasswordEmailAddress() {
        return forgotEmailAddressTextField.getText();
    }

    /**
     * Raw text; createUser checks the flag and the format before reporting CREATE_ACCOUNT.
     */
    public String getNewUserEmailAddress() {
        return newUserEmailField.getText();
    }

    public String getNewUserFirstName() {
        return firstNameField.getText();
    }

    public String getNewUserLastName() {
        return lastNameField.getText();
    }

    public String getJobTitle() {
        if (jobTitleEmpty) {
            return "";
        }
        return jobTitleField.getText();
    }

    /**
     * Returns an empty string when the flag shows only the hint. Otherwise the selected
     * CountryCode's formatedCode() is prefixed to the typed text. Example: field text "5551234"
     * gives the selected country's formatted code immediately followed by 5551234.
     */
    public String getPhoneNumber() {

        String phoneNumber = phoneNumberField.getText();
        if (phoneNumberEmpty) {
            phoneNumber = "";
        }
        if (!phoneNumber.isEmpty()) {
            // Cast needs a CountryCode selection; the combo is built from GetCountryCodes, so this
            // holds for its own items.
            CountryCode cc = (CountryCode) countryCodeComboBox.getSelectedItem();
            phoneNumber = cc.formatedCode() + phoneNumber;
        }
        return phoneNumber;
    }

    public boolean getInterestInDevInfo() {
        return requestDevInfoCheckbox.isSelected();
    }

    public boolean getInterestInMktgInfo() {
        return requestMarketingInfoCheckbox.isSelected();
    }

    /**
     * JPasswordField.getPassword returns a fresh char array on each call; callers can wipe it
     * afterwards with clearPassword.
     */
    public char[] getNewUserPassword() {
        return newPasswordField.getPassword();
    }

    /**
     * Empty only when the field shows its hint and the checkbox is off. With the checkbox on, the
     * field holds the new-account email that the checkbox listener copied in, even though
     * createOrgFieldEmpty may still be true.
     */
    public String getNewOrganizationName() {
        if (createOrgFieldEmpty && !createOrgCheckBox.isSelected()) {
            return "";
        }
        return createOrgField.getText();
    }

    /**
     * Fresh char array from the sign-in password field, suitable for clearPassword after use.
     */
    public char[] getPassword() {
        return passwordTextField.getPassword();
    }

    /**
     * Precondition: a row must be selected. With the selection at -1, as popOrgs leaves it when
     * several organizations are listed, the model has no element to return and getId cannot be
     * called. The placeholder row returns -1.
     */
    public int getOrg() {
        OrgItem orgItem = primaryOrg.getModel().getElementAt(primaryOrg.getSelectedIndex());
        return orgItem.getId();
    }


    /**
     * Overwrites each element with the character '0', not the NUL character, so the array keeps
     * its length; a null array makes Arrays.fill throw NullPointerException.
     */
    public static void clearPassword(char[] arrCh) {
        Arrays.fill(arrCh, '0');
    }

    /**
     * Reports the placeholder flag, not the document length.
     */
    public boolean isPasswordEmpty() {
        return passwordFieldEmpty;
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Card switch only; field contents and messages are kept.
     */
    public void showSignIn() {
        CardLayout cl = (CardLayout)(modularPanel.getLayout());
        cl.show(modularPanel, "LOGIN");
    }

    /**
     * Shows the connection card with its "TEST" graphic. updateUI reinstalls the panel's
     * look-and-feel delegate, which also forces a fresh layout and repaint with the new inner
     * card.
     */
    public void showConnectionTesting() {
        CardLayout cl = (CardLayout)(modularPanel.getLayout());
        cl.show(modularPanel, "CONNECTIONFAILED");
        CardLayout cl2 = (CardLayout)(connectionTestGraphic.getLayout());
        cl2.show(connectionTestGraphic, "TEST");
        connectionTestGraphic.updateUI();
    }

    /**
     * Same connection card, with the "FAIL" graphic instead.
     */
    public void showConnectionFailed() {
        CardLayout cl = (CardLayout)(modularPanel.getLayout());
        cl.show(modularPanel, "CONNECTIONFAILED");
        CardLayout cl2 = (CardLayout)(connectionTestGraphic.getLayout());
        cl2.show(connectionTestGraphic, "FAIL");
        connectionTestGraphic.updateUI();
    }

    /**
     * Lets the host jump to the create-organization card, for example after a failed organization
     * lookup.
     */
    public void showCreateOrg() {
        CardLayout cl = (CardLayout)(modularPanel.getLayout());
        cl.show(modularPanel, "CREATE_ORG");
    }

    /**
     * Card switch only; the address label was already filled in by createUser.
     */
    public void showVerifyEmail() {
        CardLayout cl = (CardLayout)(modularPanel.getLayout());
        cl.show(modularPanel, "VERIFY_EMAIL");
    }

    /**
     * Fixed preferred size of PREFERRED_WIDTH by 70 gives the pane room for wrapped text; pack
     * then re-lays out the dialog with the pane visible.
     */
    public void showLoginFailedErrorMsg() {
        String message = String.format(resource.getString("LicenseUpdater.AuthenticationError.text"));
        errorPane.setText(message);
        errorPane.setPreferredSize(new Dimension(PREFERRED_WIDTH, 70));
        errorPane.setVisible(true);
        pack();
    }

    /**
     * Reuses verifyMsgLabel on the verify card, recoloured red; showEmailVerificationResendSuccess
     * recolours the same label green.
     */
    public void showTooQuickErrorMsg() {
        String message = resource.getString("LicenseUpdater.TooSoonError.text");
        verifyMsgLabel.setText(message);
        verifyMsgLabel.setForeground(ERROR_COLOR);
        verifyMsgLabel.setVisible(true);
        pack();
    }

    /**
     * The bundle string is a format pattern that receives the sign-in email address as its single
     * argument.
     */
    public void showEmailVerificationErrorMsg() {
        String message = String.format(resource.getString("LicenseUpdater.UnverifiedError.text"), getEmailAddress());
        errorPane.setText(message);
        errorPane.setPreferredSize(new Dimension(PREFERRED_WIDTH, 70));
        errorPane.setVisible(true);
        pack();
    }

    /**
     * No pack here, unlike the error path, so the label appears within the card's current layout.
     */
    public void showEmailVerificationResendSuccess() {
        verifyMsgLabel.setText(resource.getString("VerifyEmail.resendSuccess.text"));
        verifyMsgLabel.setForeground(SUCCESS_COLOR);
        verifyMsgLabel.setVisible(true);
    }

    /**
     * Hides the shared verify label, which also hides a too-quick error if one was showing.
     */
    public void hideEmailVerificationResendSuccess() {
        verifyMsgLabel.setVisible(false);
    }

    /**
     * Called by authenticated; repacks so the dialog shrinks back after the pane is hidden.
     */
    public void hideErrorMsg() {
        errorPane.setVisible(false);
        pack();
    }


    /**
     * days is passed to the bundle's format pattern. The same pane holds the trial success,
     * failure and expiry texts, so only the text from the latest call stays visible.
     */
    public void showTouchSignTrialSuccessMsg(int days) {
        requestTrialMsgLabel.setForeground(SUCCESS_COLOR);
        requestTrialMsgLabel.setText(String.format(resource.getString("LicenseUpdater.TouchSignTrialSuccess.text"),days));
        requestTrialMsgLabel.setVisible(true);
    }

    /**
     * Same pane and format argument as the success message, with the failure text.
     */
    public void showTouchSignTrialErrorMsg(int days) {
        requestTrialMsgLabel.setForeground(SUCCESS_COLOR);
        requestTrialMsgLabel.setText(String.format(resource.getString("LicenseUpdater.TouchSignTrialFailed.text"),days));
        requestTrialMsgLabel.setVisible(true);
    }

    /**
     * Expiry message needs no argument, so the text is taken from the bundle unformatted.
     */
    public void showTouchSignTrialExpiredMsg() {
        requestTrialMsgLabel.setForeground(ERROR_COLOR);
        requestTrialMsgLabel.setText(resource.getString("LicenseUpdater.TouchSignTrialExpired.text"));
        requestTrialMsgLabel.setVisible(true);
    }

    /**
     * Download messages share downloadLicenseMsgLabel; whichever of the three show methods ran
     * last decides its text and colour.
     */
    public void showLicenseDownloadSuccessMsg() {
        downloadLicenseMsgLabel.setForeground(SUCCESS_COLOR);
        downloadLicenseMsgLabel.setText(resource.getString("LicenseUpdater.LicenseDownloaded.text"));
        downloadLicenseMsgLabel.setVisible(true);
    }

    public void showLicenseDownloadErrorMsg() {
        downloadLicenseMsgLabel.setForeground(ERROR_COLOR);
        downloadLicenseMsgLabel.setText(resource.getString("LicenseUpdater.LicenseDownloadFailed.text"));
        downloadLicenseMsgLabel.setVisible(true);
    }

    public void showLicenseWriteErrorMsg() {
        downloadLicenseMsgLabel.setForeground(ERROR_COLOR);
        downloadLicenseMsgLabel.setText(resource.getString("LicenseUpdater.nowritablelicensepath.text"));
        downloadLicenseMsgLabel.setVisible(true);
    }

    /**
     * Reuses the new-account error label, recoloured green, for the success message.
     */
    public void showNewUserSuccessMsg() {
        newUserErrorMsgLabel.setForeground(SUCCESS_COLOR);
        newUserErrorMsgLabel.setText(resource.getString("LicenseUpdater.NewUserSuccess.text"));
        newUserErrorMsgLabel.setVisible(true);
    }

    /**
     * Same label as the success message, turned red with the server-side failure text.
     */
    public void showNewUserErrorMsg() {
        newUserErrorMsgLabel.setForeground(ERROR_COLOR);
        newUserErrorMsgLabel.setText(resource.getString("LicenseUpdater.NewUserError.text"));
        newUserErrorMsgLabel.setVisible(true);
    }

    /**
     * After a reset email is sent, Cancel is disabled and the sign-in button under the message
     * appears, so leaving the card goes back to sign-in. The forgotPasswordButton listener
     * restores the initial state the next time the card is opened.
     */
    public void showForgotPasswordSuccessMsg() {
        forgotPasswordMsgLabel.setForeground(SUCCESS_COLOR);
        forgotPasswordMsgLabel.setText(resource.getString("ForgotPassword.success.text"));
        forgotPasswordMsgLabel.setVisible(true);
        forgotPasswordCancelButton.setEnabled(false);
        forgotPasswordCancelButton2.setVisible(true);
    }

    /**
     * Leaves Cancel enabled so the user can retry with another address or go back.
     */
    public void showForgotPasswordUnknownEmailError() {
        forgotPasswordMsgLabel.setForeground(ERROR_COLOR);
        forgotPasswordMsgLabel.setText(resource.getString("ForgotPassword.cantFindUser.text"));
        forgotPasswordMsgLabel.setVisible(true);
    }

    /**
     * The pane keeps the alignment set in makeCreateOrgDialog; only text, colour and visibility
     * change.
     */
    public void showCreateOrgErrorMsg() {
        createOrgError.setForeground(ERROR_COLOR);
        createOrgError.setText(resource.getString("CreateOrganization.alreadyExists.text"));
        createOrgError.setVisible(true);
    }

    /**
     * The close button starts hidden.
     */
    public void showLicenseCloseButton() {
        closeButton.setVisible(true);
    }

    /**
     * The sales panel on the license card starts hidden.
     */
    public void showSalesPanel() {
        salesPanel.setVisible(true);
    }

    /**
     * Builds the card container. The build order is free because the listeners only touch other
     * cards' members when they fire, which is after construction; the name each panel is added
     * under is what the show calls elsewhere rely on.
     */
    private JPanel makeModularDialogs() {
        JPanel modularDialog = new JPanel();
        modularDialog.setLayout(new CardLayout());
        modularDialog.setBackground(Color.WHITE);

        // Each builder also assigns the member widgets of its card, for example makeSignInDialog
        // sets emailTextField and loginButton.
        signInPanel = makeSignInDialog();
        forgotPasswordPanel = makeForgotPasswordDialog();
        createUserPanel = makeNewUserDialog();
        creatOrgPanel = makeCreateOrgDialog();
        orgPanel = makeOrgDialog();
        verifyEmailPanel = makeVerifyEmailPanel();
        licensePanel = makeLicenseDialog();
        connectionFailedPanel = makeConnectionFailedDialog();

        // CardLayout shows the first card added, so the dialog opens on "LOGIN". Renaming a card
        // here requires renaming every show call that uses the string.
        modularDialog.add(signInPanel, "LOGIN");
        modularDialog.add(orgPanel, "ORG");
        modularDialog.add(creatOrgPanel, "CREATE_ORG");
        modularDialog.add(verifyEmailPanel, "VERIFY_EMAIL");
        modularDialog.add(forgotPasswordPanel, "FORGOTPASSWORD");
        modularDialog.add(createUserPanel, "NEEDACCOUNT");
        modularDialog.add(connectionFailedPanel, "CONNECTIONFAILED");
        modularDialog.add(licensePanel,"LICENSE");

        return modularDialog;
    }
    /**
     * Dark green 60-pixel bar with the white title; the matte border in the same colour pads the
     * text by 10 pixels top and bottom.
     */
    private JPanel makeHeading (int fullWidth) {
        JPanel headingPanel = new JPanel();
        headingPanel.setBackground(new Color(23,74,25));
        JLabel headingText = new JLabel(resource.getString("LicenseUpdater.dialogHeading.text"));
        headingText.setAlignmentX(Component.CENTER_ALIGNMENT);
        headingText.setForeground(Color.WHITE);
        headingText.setFont(new Font("Roboto", Font.BOLD, 21));
        headingText.setBorder(BorderFactory.createMatteBorder(10,0,10,0,new Color(23,74,25)));

        headingPanel.add(headingText);
        headingPanel.setPreferredSize(new Dimension(fullWidth, 60));
        headingPanel.setMaximumSize(new Dimension(fullWidth, 60));
        headingPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        return headingPanel;
    }
    /**
     * Cancel centred by horizontal glue on both sides, a 30-pixel strut below it, and a total
     * height of 69 to match the constructor's fixed footer row.
     */
    private JPanel makeFooter (int fullWidth) {
        JPanel footer = new JPanel();
        footer.setBackground(Color.WHITE);
        footer.setLayout(new BoxLayout(footer, BoxLayout.Y_AXIS));

        JPanel button = new JPanel();
        button.setLayout(new BoxLayout(button, BoxLayout.X_AXIS));
        button.setBackground(Color.WHITE);
        button.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        // Minimum width equal to the dialog width, so the glue has room to centre the button.
        button.setMinimumSize(new Dimension(fullWidth, 39));
        footer.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        cancelButton = new SecondaryButton(resource.getString("LicenseUpdater.cancelButton.text"));
        System.out.println(cancelButton.getHeight());
        button.add(Box.createHorizontalGlue());
        button.add(cancelButton);
        button.add(Box.createHorizontalGlue());
        System.out.println(cancelButton.getHeight());
        footer.add(button);
        footer.add(Box.createVerticalStrut(30));
        footer.add(Box.createVerticalGlue());
        footer.setMaximumSize(new Dimension(fullWidth, 69));
        footer.setPreferredSize(new Dimension(fullWidth, 69));
        return footer;
    }

    /**
     * Sign-in card, from top to bottom: the sign-up prompt with its account button, a dotted line,
     * the "or" text, a second dotted line, then the title, instructions, email and password
     * fields, buttons and error row.
     */
    private JPanel makeSignInDialog() {
        loginPanel = new JPanel();
        loginPanel.setBackground(Color.WHITE);

        JLabel loginTitle = new JLabel();
        loginTitle.setFont(new Font("Roboto", Font.BOLD, 16));
        loginTitle.setText(resource.getString("LicenseUpdater.signIn.title"));
        loginTitle.setBackground(Color.WHITE);
        // 30-pixel top border separates the title from the lower dotted line.
        loginTitle.setBorder(BorderFactory.createEmptyBorder(30,0,0,0));

        JLabel loginInstructions = new JLabel();
        loginInstructions.setFont(new Font("Roboto", Font.PLAIN, 14));
        loginInstructions.setBackground(Color.WHITE);
        loginInstructions.setText(resource.getString("LicenseUpdater.signIn.text"));
        loginInstructions.setBorder(BorderFactory.createEmptyBorder(0, 0, 12, 0));

        JPanel emailPasswordSignInPanel = new JPanel();
        emailPasswordSignInPanel.setBackground(Color.WHITE);
        emailPasswordSignInPanel.setLayout(new BoxLayout(emailPasswordSignInPanel, BoxLayout.Y_AXIS));
        // 90-pixel side insets narrow the fields within the 490-wide card.
        emailPasswordSignInPanel.setBorder(BorderFactory.createEmptyBorder(0,90,14,90));
        // Caption, field, caption, field. makeTextFieldPassword reads emailTextField's height, so
        // the email field must be built first.
        emailPasswordSignInPanel.add(makeEmailAddressLabel());
        emailPasswordSignInPanel.add(makeTextFieldEmailAddress());
        emailPasswordSignInPanel.add(makePasswordLabel());
        emailPasswordSignInPanel.add(makeTextFieldPassword());

        // Assigns forgotPasswordButton and loginButton, which addSignInListeners needs.
        Container buttonsPanel = makeLoginButtons();

        // Assigns errorPane, which the show*ErrorMsg methods and hideErrorMsg use.
        Container errorMsgPanel= makeSignInError();

        Container dottedLine = makeDottedLine();
        Container orText = makeOrLabel();
        Container dottedLine2 = makeDottedLine();

        Container signUpPrompt = makeSignUpPrompt();

        GroupLayout groupLayout = new GroupLayout(loginPanel);
        loginPanel.setLayout(groupLayout);


        // Every row sits in one centre-aligned parallel group, so narrower rows are centred under
        // the widest.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(signUpPrompt)
                                        .addComponent(dottedLine)
                                        .addComponent(orText)
                                        .addComponent(dottedLine2)
                                        .addComponent(loginTitle)
                                        .addComponent(loginInstructions)
                                        .addComponent(emailPasswordSignInPanel)
                                        .addComponent(buttonsPanel)
                                        .addComponent(errorMsgPanel)
                                )
                        )
        );


        // The error row is fixed at 30 pixels, so the rows above keep their positions when the
        // message is shown or hidden.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(signUpPrompt)
                                .addComponent(dottedLine)
                                .addComponent(orText)
                                .addComponent(dottedLine2)
                                .addComponent(loginTitle)
                                .addComponent(loginInstructions)
                                .addComponent(emailPasswordSignInPanel)
                                .addComponent(buttonsPanel)
                                .addComponent(errorMsgPanel,30,30,30)
                        )
        );
        // 490 by 573 matches the height of the constructor's card row.
        loginPanel.setPreferredSize(new Dimension(490,573));
        loginPanel.setMaximumSize(new Dimension(490,573));

        // Listeners are attached last because they reference fields and buttons created above.
        addSignInListeners();

        return loginPanel;
    }

    /**
     * Sign-in wiring. The two key listeners keep the placeholder flags in step with the text, the
     * two document listeners recompute fieldsFilledIn on every text change, and the buttons either
     * sign in or switch cards.
     */
    private void addSignInListeners() {
        JTextFieldHelper.SetupFocusListener(emailTextField, emailAddressLabel,
                resource.getString("LicenseUpdater.emailAddress.text"));

        // keyTyped listeners run before the text component's own key bindings, so changes to the
        // text here happen before the typed character is inserted, and consume() stops the
        // insertion or the Enter action.
        emailTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                // Enter never signs in from an empty email. With an email present it moves focus
                // to an empty password field, or signs in when fieldsFilledIn is true. The key is
                // consumed in every case.
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    if (!emailFieldEmpty) {
                        if (passwordFieldEmpty ) { passwordTextField.requestFocus(); }
                        else if (fieldsFilledIn) {
                            signIn();
                        }
                    }
                    keyEvent.consume();
                } else {
                    // While the hint shows, the first key decides what happens to it.
                    if (emailFieldEmpty) {
                        // The box is empty - input is the 1st character
                        if  (keyChar == KeyEvent.VK_BACK_SPACE){   // backspace
                            emailTextField.setText(resource.getString("LicenseUpdater.emailAddress.text"));
                            emailTextField.setCaretPosition(0);
                        } else {
                            // Any other key: drop the hint text so only the typed character lands,
                            // switch to black, and show the caption above the field.
                            emailFieldEmpty = false;
                            emailTextField.setText("");
                            emailTextField.setForeground(Color.BLACK);
                            emailAddressLabel.setText(resource.getString("LicenseUpdater.emailAddress.text"));
                        }
                    } else {
                        // field already holds input
                        if (emailTextField.getText().isEmpty())  {
                            //all characters cleared - switch to default
                            emailFieldEmpty = true;
                            // Reaching here with empty text means the user erased the last real
                            // character. The hint is restored grey with the caret at 0 and the
                            // flag set, so the next key starts over as a first character.
                            emailTextField.setForeground(Color.GRAY);
                            emailTextField.setText(resource.getString("LicenseUpdater.emailAddress.text"));
                            emailTextField.setCaretPosition(0);
                            emailAddressLabel.setText(" ");
                        }
                    }
                }
                super.keyTyped(keyEvent);
            }
        });

        JTextFieldHelper.SetupFocusListener(passwordTextField, passwordLabel,
                resource.getString("LicenseUpdater.password.text"));

        // Mirrors the email listener for the password field, adding echo-character changes so the
        // hint reads as text and real input is masked.
        passwordTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    if (!passwordFieldEmpty) {
                        // Enter with a password but no email moves focus to the email field; with
                        // both filled and valid, it signs in.
                        if (emailFieldEmpty )  { emailTextField.requestFocus(); }
                        else if (fieldsFilledIn) {
                            signIn();
                        }
                    }
                    keyEvent.consume();
                } else {
                    if (passwordFieldEmpty) {
                        // The box is empty - input is the 1st character
                        if (keyChar == KeyEvent.VK_BACK_SPACE) {   // backspace
                            passwordTextField.setText(resource.getString("LicenseUpdater.password.text"));
                            passwordTextField.setCaretPosition(0);
                        } else {
                            passwordFieldEmpty = false;
                            passwordTextField.setText("");
                            // First real character: masking is turned on, so the typed password is
                            // hidden while the hint had been shown unmasked.
                            passwordTextField.setEchoChar((char) 0x2022);
                            passwordTextField.setForeground(Color.BLACK);
                            passwordLabel.setText(resource.getString("LicenseUpdater.password.text"));
                        }
                    } else if (passwordTextField.getPassword().length == 0) {
                        // Last real character erased: restore the hint and turn masking off so the
                        // hint is readable.
                        passwordFieldEmpty = true;
                        passwordTextField.setForeground(Color.GRAY);
                        passwordTextField.setText(resource.getString("LicenseUpdater.password.text"));
                        passwordTextField.setCaretPosition(0);
                        passwordLabel.setText(" ");
                        passwordTextField.setEchoChar((char) 0);
                    }


                }
                super.keyTyped(keyEvent);
            }
        });

        // Recomputes readiness on every change to the email text, including setText calls made by
        // the key listener.
        emailTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update(e);
            }

            public void removeUpdate(DocumentEvent e) {
                update(e);
            }

            public void changedUpdate(DocumentEvent e) {
                update(e);
            }

            private void update(DocumentEvent e) {
                // Uses passwordFieldEmpty rather than the document length, so the password hint
                // counts as empty. Example: valid email, first password key typed, the key
                // listener clears the flag, then setText("") fires this update and login is
                // enabled.
                fieldsFilledIn = !passwordFieldEmpty && isValidEmailAddress(emailTextField.getText());
                loginButton.setEnabled(fieldsFilledIn);
            }
        });

        // Same computation triggered by password edits, so the email and password fields can be
        // filled in either order.
        passwordTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update(e);
            }

            public void removeUpdate(DocumentEvent e) {
                update(e);
            }

            public void changedUpdate(DocumentEvent e) {
                update(e);
            }

            private void update(DocumentEvent e) {
                fieldsFilledIn = !passwordFieldEmpty && isValidEmailAddress(emailTextField.getText());
                loginButton.setEnabled(fieldsFilledIn);
            }
        });

        // The button is enabled only when fieldsFilledIn is true, so clicking it meets the same
        // condition as Enter.
        loginButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                signIn();
            }
        });

        // Opening the forgot-password card resets it to its initial state: Cancel enabled, the
        // post-success sign-in button hidden and any old message hidden, undoing
        // showForgotPasswordSuccessMsg.
        forgotPasswordButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout)(modularPanel.getLayout());
                cl.show(modularPanel, "FORGOTPASSWORD");
                forgotPasswordCancelButton.setEnabled(true);
                forgotPasswordCancelButton2.setVisible(false);
                forgotPasswordMsgLabel.setVisible(false);
            }
        });
        // Switches to the new-account card without clearing fields left over from an earlier
        // visit.
        needAccountButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout)(modularPanel.getLayout());
                cl.show(modularPanel, "NEEDACCOUNT");

            }
        });

    }

    /**
     * The caption starts empty and gets its text from the key listener once real input appears.
     * The BorderLayout WEST wrapper left-aligns it inside the centred Y_AXIS box.
     */
    private Container makeEmailAddressLabel() {
        emailAddressLabel = new JLabel("");
        emailAddressLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        emailAddressLabel.setForeground(LABEL_COLOR);
        emailAddressLabel.setFont(new Font("Roboto", Font.PLAIN, 10));
        JPanel emailLabel = new JPanel(new BorderLayout());
        emailLabel.add(emailAddressLabel, BorderLayout.WEST);
        emailLabel.setBackground(Color.WHITE);
        return emailLabel;
    }

    private Component makeTextFieldEmailAddress() {
        emailTextField = new JTextField("");
        // Unbounded width but height capped at the preferred size, so the box layout stretches the
        // field sideways only.
        emailTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, emailTextField.getPreferredSize().height));
        emailTextField.setForeground(FIELD_TEXT_COLOR);
        emailTextField.setAlignmentX(Component.CENTER_ALIGNMENT);
        emailTextField.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.GRAY));
        // Starts with the hint as its text and the caret at 0, matching emailFieldEmpty = true.
        emailTextField.setText(resource.getString("LicenseUpdater.emailAddress.text"));
        emailTextField.setFont(new Font("Roboto", Font.PLAIN,16));
        emailTextField.setCaretPosition(0);

        return emailTextField;

    }

    private Container makePasswordLabel() {
        passwordLabel = new JLabel("");
        passwordLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        passwordLabel.setForeground(LABEL_COLOR);
        passwordLabel.setFont(new Font("Roboto", Font.PLAIN, 10));
        // The local panel shadows the field of the same name; this.passwordLabel is the caption
        // JLabel, and the method returns the wrapper panel.
        JPanel passwordLabel = new JPanel(new BorderLayout());
        passwordLabel.add(this.passwordLabel, BorderLayout.WEST);
        passwordLabel.setBackground(Color.WHITE);
        return passwordLabel;
    }

    private Component makeTextFieldPassword() {
        passwordTextField = new JPasswordField("");
        // Height is taken from emailTextField, so both sign-in fields match.
        passwordTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, emailTextField.getPreferredSize().height));
        passwordTextField.setForeground(FIELD_TEXT_COLOR);
        passwordTextField.setAlignmentX(Component.CENTER_ALIGNMENT);
        passwordTextField.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.GRAY));
        passwordTextField.setText(resource.getString("LicenseUpdater.password.text"));
        passwordTextField.setFont(new Font("Roboto", Font.PLAIN, 16));
        passwordTextField.setCaretPosition(0);
        return passwordTextField;
    }

    private Container makeLoginButtons() {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBackground(Color.WHITE);
        buttonsPanel.add(makeForgotPasswordButton());

        JPanel gapPanel = new JPanel();
        // Empty panel with a 15-pixel left border acts as spacing between Forgot password and
        // Login.
        gapPanel.setBorder(BorderFactory.createEmptyBorder(0, 15,0,0));
        gapPanel.setBackground(Color.WHITE);
        buttonsPanel.add(gapPanel);
        buttonsPanel.add(makeLoginButton());
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(0,60,20,60));
        // Fixed preferred size keeps both buttons on one row.
        buttonsPanel.setPreferredSize(new Dimension(200,36));

        return buttonsPanel;
    }
    /**
     * Height is capped at 1.5 times the panel's minimum height, so the surrounding layout cannot
     * stretch it further vertically; for example, a 40-pixel minimum gives a 60-pixel maximum.
     */
    private Container makeNewUserButton() {
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBackground(Color.WHITE);
        buttonsPanel.add(makeNeedAccountButton());
        buttonsPanel.setMaximumSize(new Dimension(buttonsPanel.getMaximumSize().width, (int) (buttonsPanel.getMinimumSize().height * 1.5)));
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(8,0,0,0));
        return buttonsPanel;
    }

    /**
     * errorPane is preloaded with the authentication text, centred and hidden; the show methods
     * replace the text and reveal it.
     */
    private Container makeSignInError () {
        JPanel signInErrorPanel = new JPanel();
        signInErrorPanel.setBackground(Color.WHITE);

        errorPane = new JTextPane();
        errorPane.setFont(new Font("Roboto", Font.PLAIN, 16));
        errorPane.setText(resource.getString("LicenseUpdater.AuthenticationError.text"));
        errorPane.setBackground(Color.WHITE);
        errorPane.setForeground(ERROR_COLOR);
        StyledDocument doc = errorPane.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        // Paragraph attributes over the whole document centre the text; later setText calls keep
        // the paragraph alignment.
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);
        errorPane.setVisible(false);
        signInErrorPanel.add(errorPane);
        return signInErrorPanel;
    }

    /**
     * Top block of the sign-in card: heading, a centred explanation and the need-account button,
     * stacked in one centred column.
     */
    private Container makeSignUpPrompt () {
        // Group Layout, Label with Sign Up, text block,
        JPanel promptPanel = new JPanel();
        promptPanel.setBackground(Color.WHITE);
        // 20 pixels above and 30 below separate the prompt from the card top and the first dotted
        // line.
        promptPanel.setBorder(BorderFactory.createEmptyBorder(20,0,30,0));

        JLabel signUp = new JLabel();
        signUp.setFont(new Font("Roboto", Font.BOLD, 16));
        signUp.setText(resource.getString("LicenseUpdater.signUpLabel.text"));
        signUp.setBackground(Color.WHITE);
        promptPanel.add(signUp);

        JTextPane accountRequired = new JTextPane();
        accountRequired.setFont(new Font("Roboto", Font.PLAIN, 14));
        accountRequired.setText(resource.getString("LicenseUpdater.accountRequired.text"));
        accountRequired.setBackground(Color.WHITE);
        StyledDocument doc = accountRequired.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);


        // Assigns needAccountButton, which addSignInListeners wires.
        Container newUserButtons = makeNewUserButton();

        GroupLayout groupLayout = new GroupLayout(promptPanel);
        promptPanel.setLayout(groupLayout);


        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(signUp)
                                        .addComponent(accountRequired)
                                        .addComponent(newUserButtons)
                                )
                        )
        );


        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(signUp)
                                .addComponent(accountRequired)
                                .addComponent(newUserButtons)
                        )
        );

        pack();
        return promptPanel;
    }

    /**
     * Centred text placed between the two dotted lines.
     */
    private Container makeOrLabel () {
        JLabel orLabel = new JLabel();
        orLabel.setFont(new Font("Roboto", Font.PLAIN, 16));
        orLabel.setText(resource.getString("LicenseUpdater.or.text"));
        orLabel.setHorizontalAlignment(JLabel.CENTER);
        return orLabel;
    }

    /**
     * JSeparator inside a horizontal box with 8 pixels of padding above and below.
     */
    private Container makeSeparator() {

        JPanel separatorPanel = new JPanel();
        separatorPanel.setLayout(new BoxLayout(separatorPanel, BoxLayout.X_AXIS));
        separatorPanel.setBackground(Color.WHITE);
        JSeparator dotted = new JSeparator(JSeparator.HORIZONTAL);
        dotted.setForeground(Color.GRAY);
        separatorPanel.add(dotted);
        separatorPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 8, 0));
        return separatorPanel;
    }

    /**
     * Each call loads its own copy of the image, so the dotted line can appear on several cards.
     */
    private Container makeDottedLine() {
        JPanel dottedLinePanel = new JPanel();
        dottedLinePanel.setBackground(Color.WHITE);
        // The image path is resolved relative to the Resources class's package; if the image is
        // missing, getResource returns null and the ImageIcon constructor cannot build from it, so
        // card construction fails.
        Image dottedLine = new ImageIcon(Resources.class.getResource("TS-Dotted-Line.png")).getImage();
        JLabel dottedLineLabel = new JLabel();
        dottedLineLabel.setIcon(new ImageIcon(dottedLine));
        dottedLinePanel.add(dottedLineLabel);
        dottedLinePanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        return dottedLinePanel;
    }

    /**
     * Assigns primaryOrg; makeOrgDialog attaches its listener right after calling this.
     */
    private Container makeOrgSelect() {
        JPanel orgSelectionPanel = new JPanel();
        orgSelectionPanel.setBackground(Color.WHITE);
        primaryOrg = new javax.swing.JComboBox<>();
        orgSelectionPanel.add(primaryOrg);
        primaryOrg.setBackground(Color.WHITE);
        primaryOrg.setFont(new Font("Roboto", Font.PLAIN, 16));
        orgSelectionPanel.setBorder(BorderFactory.createEmptyBorder(25, 30, 0, 30));
        return orgSelectionPanel;
    }
    /**
     * The factory methods assign the button members that the listener methods wire later.
     */
    private Container makeForgotPasswordButton() {
        forgotPasswordButton = new SecondaryButton(resource.getString("LicenseUpdater.forgotPasswordButton.text"));
        return forgotPasswordButton;
    }
    private Container makeLoginButton() {

        loginButton = new PrimaryButton(resource.getString("LicenseUpdater.loginButton.text"));
        return loginButton;
    }

    private Container makeNeedAccountButton() {
        needAccountButton = new PrimaryButton(resource.getString("LicenseUpdater.needAccountButton.text"));
        return needAccountButton;
    }

    /**
     * Connection-failure card. An inner card layout swaps the failure and testing images, followed
     * by a disabled promo bar, a red title, an explanation and two bulleted tips, each followed by
     * its button: test connection and proxy settings.
     */
    private JPanel makeConnectionFailedDialog() {
        JPanel connectionPanel = new JPanel();
        connectionPanel.setBackground(new Color (198,229,206));

        // Inner CardLayout; the graphic switches without changing the outer card.
        connectionTestGraphic = new JPanel();
        connectionTestGraphic.setBackground(new Color (198,229,206));
        connectionTestGraphic.setLayout(new CardLayout());

        JTextPane mainInstructions = new JTextPane();

        JLabel bl = new JLabel();
        bl.setFont(new Font("Roboto", Font.BOLD, 16));
        bl.setBackground(new Color (198,229,206));
        bl.setForeground(new Color (68,69,70));

        mainInstructions.setFont(new Font("Roboto", Font.BOLD, 21));
        mainInstructions.setBackground(new Color(198,229,206));
        mainInstructions.setForeground(new Color(185,32,37));
        // Read-only text panes styled like labels; making them non-editable stops the user from
        // typing into the instructions.
        mainInstructions.setEditable(false);
        mainInstructions.setBorder(BorderFactory.createEmptyBorder(15, 0, 10, 0));
        StyledDocument doc = mainInstructions.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);


        JTextPane bulletPointText = new JTextPane();
        bulletPointText.setFont(new Font("Roboto", Font.PLAIN, 16));
        bulletPointText.setBackground(new Color (198,229,206));
        bulletPointText.setForeground(new Color (68,69,70));
        bulletPointText.setEditable(false);
        bulletPointText.setBorder(BorderFactory.createEmptyBorder(0,90,0,0));
        doc = bulletPointText.getStyledDocument();
        simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_LEFT);
        doc.setParagraphAttributes(0, doc.getLength(),simpleAttributeSet, false);

        JTextPane bulletPointText2 = new JTextPane();
        bulletPointText2.setFont(new Font("Roboto", Font.PLAIN, 16));
        bulletPointText2.setBackground(new Color (198,229,206));
        bulletPointText2.setForeground(new Color (68,69,70));
        bulletPointText2.setEditable(false);
        bulletPointText2.setBorder(BorderFactory.createEmptyBorder(0,90,0,0));
        doc = bulletPointText2.getStyledDocument();
        simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_LEFT);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);


        // Test-connection button styled as a link: matching background, blue text, no visible
        // border apart from 10 pixels of bottom padding.
        testConnectionButton = new JButton();
        testConnectionButton.setText(resource.getString("LicenseUpdater.connectionTest.button"));
        testConnectionButton.setBackground(new Color (198,229,206));
        testConnectionButton.setForeground(LABEL_COLOR);
        testConnectionButton.setFont(new Font("Roboto", Font.PLAIN, 16));
        testConnectionButton.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
        testConnectionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The testing graphic is shown before notifying, so it is on screen while the
                // observer checks the connection.
                showConnectionTesting();
                returnStatus = TEST_CONNECTION;
                notifyObservers(returnStatus);
            }
        });


        // Proxy settings only reports PROXY_SETTINGS; the settings themselves live outside this
        // class.
        proxySettingsButton = new JButton();
        proxySettingsButton.setText(resource.getString("LicenseUpdater.connectionError.button") + new String(Character.toChars(8230)));
        proxySettingsButton.setBackground(new Color (198,229,206));
        proxySettingsButton.setForeground(LABEL_COLOR);
        proxySettingsButton.setFont(new Font("Roboto", Font.PLAIN, 16));
        proxySettingsButton.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
        proxySettingsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnStatus = PROXY_SETTINGS;
                notifyObservers(returnStatus);
            }
        });

        // Promo button stays disabled; it shows its text but never fires.
        JButton buyLink = new PrimaryButton();
        Image dottedCircleLine = new ImageIcon(Resources.class.getResource("TouchSigning-No-Connection.png")).getImage();
        JLabel dottedCircleLineLabel = new JLabel();
        dottedCircleLineLabel.setIcon(new ImageIcon(dottedCircleLine));

        Image dottedCircleLine2 = new ImageIcon(Resources.class.getResource("TouchSigning-Test-Connection.png")).getImage();
        JLabel dottedCircleLineLabel2 = new JLabel();
        dottedCircleLineLabel2.setIcon(new ImageIcon(dottedCircleLine2));
        // "TEST" is added first, so it is the initial inner card until showConnectionFailed
        // selects "FAIL".
        connectionTestGraphic.add(dottedCircleLineLabel2, "TEST");
        connectionTestGraphic.add(dottedCircleLineLabel, "FAIL");

        JPanel promoPanel = new JPanel();
        promoPanel.setBackground(new Color(23,74,25));
        promoPanel.setPreferredSize(new Dimension (490,40));
        buyLink.setText((resource.getString("TouchSign.promoLink.text")));
        buyLink.setEnabled(false);
        promoPanel.add(buyLink);


        mainInstructions.setText(resource.getString("LicenseUpdater.connectionError.title"));
        bl.setText(resource.getString("LicenseUpdater.connectionError.text"));
        // Each bullet line is a fixed leading character plus the bundle text, set on a
        // left-aligned pane with a 90-pixel left inset.
        bulletPointText.setText(new String(Character.toChars(8226)) + resource.getString("LicenseUpdater.connectionError.text2"));
        bulletPointText.setEditable(false);
        bulletPointText2.setText(new String(Character.toChars(8226)) + resource.getString("LicenseUpdater.connectionError.text3"));
        bulletPointText2.setEditable(false);

        GroupLayout groupLayout = new GroupLayout(connectionPanel);
        connectionPanel.setLayout(groupLayout);

        // Both buttons share a nested LEADING group, so their left edges line up with each other
        // inside the centred column.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                .addComponent(connectionTestGraphic)
                                .addComponent(promoPanel)
                                .addComponent(mainInstructions)
                                .addComponent(bl)
                                .addComponent(bulletPointText)
                                .addComponent(bulletPointText2)
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(testConnectionButton)
                                        .addComponent(proxySettingsButton))
                        )
        );

        // The vertical order interleaves the tips and buttons: first tip, test button, second tip,
        // proxy button.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(connectionTestGraphic)
                                .addComponent(promoPanel)
                                .addComponent(mainInstructions)
                                .addComponent(bl)
                                .addComponent(bulletPointText)
                                .addComponent(testConnectionButton)
                                .addComponent(bulletPointText2)
                                .addComponent(proxySettingsButton)

                        )
        );
        // 490 by 541 fits within the 573-pixel card row.
        connectionPanel.setPreferredSize((new Dimension(490,541)));
        connectionPanel.setMaximumSize((new Dimension(490,541)));
        return connectionPanel;
    }

    /**
     * Forgot-password card: title, instructions, email field with caption, Cancel/OK buttons, a
     * hidden message, and a hidden back-to-sign-in panel.
     */
    private JPanel makeForgotPasswordDialog() {
        JPanel forgotPasswordPanel = new JPanel();
        forgotPasswordPanel.setBackground(Color.WHITE);


        JPanel emailPasswordPanel = new JPanel();
        emailPasswordPanel.setLayout(new BoxLayout(emailPasswordPanel, BoxLayout.Y_AXIS));
        emailPasswordPanel.setBorder(BorderFactory.createEmptyBorder(12, 90, 0, 90));
        emailPasswordPanel.setBackground(Color.WHITE);
        // The caption must come first: makeForgotPasswordEmailAddressTextField passes
        // forgotEmailAddressLabel to setFieldDecorations, which would fail on a null label.
        emailPasswordPanel.add(makeForgotPasswordEmailAddressLabel());
        emailPasswordPanel.add(makeForgotPasswordEmailAddressTextField());

        Container forgotPasswordLabel = makeForgotPasswordLabel();
        Container forgotPasswordInstructions = makeForgotPasswordInstructions();
        Container forgotPasswordButtons = makeForgotPasswordButtons();
        Container forgotPasswordErrorMessage = makeForgotPasswordErrorMessage();
        Container forgotPasswordBackPanel = makeForgotPasswordBackPanel();

        GroupLayout groupLayout = new GroupLayout(forgotPasswordPanel);
        forgotPasswordPanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(forgotPasswordLabel)
                                        .addComponent(forgotPasswordInstructions)
                                        .addComponent(emailPasswordPanel)
                                        .addComponent(forgotPasswordButtons)
                                        .addComponent(forgotPasswordErrorMessage)
                                        .addComponent(forgotPasswordBackPanel)
                                )
                        )
        );


        // The back panel is fixed at 44 pixels, and the trailing container gap can grow without
        // limit, so it absorbs spare height and keeps the content at the top.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(forgotPasswordLabel)
                                .addComponent(forgotPasswordInstructions)
                                .addComponent(emailPasswordPanel)
                                .addComponent(forgotPasswordButtons)
                                .addComponent(forgotPasswordErrorMessage)
                                .addComponent(forgotPasswordBackPanel,44,44,44)
                                .addContainerGap(Integer.MAX_VALUE, Integer.MAX_VALUE)
                        )
        );

        forgotPasswordPanel.setPreferredSize(new Dimension(490,541));
        forgotPasswordPanel.setMaximumSize(new Dimension(490,541));

        // Listeners are attached after the buttons and field exist.
        addForgotPasswordListeners();

        return forgotPasswordPanel;
    }

    /**
     * Wires the reset request, by Enter or by OK, and the two ways back to the sign-in card.
     */
    private void addForgotPasswordListeners() {
        JTextFieldHelper.SetupFocusListener(forgotEmailAddressTextField, forgotEmailAddressLabel,
                resource.getString("LicenseUpdater.emailAddress.text"));
        forgotEmailAddressTextField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                // Enter reports RESET_PASSWORD whatever the field holds; the host decides what to
                // do with hint text or a bad address.
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    returnStatus = RESET_PASSWORD;
                    notifyObservers(returnStatus);
                    keyEvent.consume();
                } else {
                    // popLabel returns the updated flag, which must be stored back because Java
                    // passes the boolean by value.
                    forgotEmailFieldEmpty = popLabel(keyChar, forgotEmailFieldEmpty, forgotEmailAddressTextField, forgotEmailAddressLabel, resource.getString("LicenseUpdater.emailAddress.text"));
                }

                super.keyTyped(keyEvent);
            }
        });
        resendPasswordButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnStatus = RESET_PASSWORD;
                notifyObservers(returnStatus);
            }
        });
        // Both return buttons only switch cards; the email field and message keep their state for
        // the next visit.
        forgotPasswordCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout)(modularPanel.getLayout());
                cl.show(modularPanel, "LOGIN");
            }
        });
        forgotPasswordCancelButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout)(modularPanel.getLayout());
                cl.show(modularPanel, "LOGIN");
            }
        });

    }

    private Container makeForgotPasswordButtons() {
        JPanel forgotPasswordButtons = new JPanel();
        forgotPasswordButtons.setBackground(Color.WHITE);
        JPanel gapPanel = new JPanel();
        gapPanel.setBackground(Color.WHITE);
        // Cancel, spacer panel, OK in a flow row; 20-pixel vertical and 60-pixel side insets frame
        // them.
        forgotPasswordButtons.add(makeForgotPasswordCancelButton());
        forgotPasswordButtons.add(gapPanel);
        forgotPasswordButtons.add(makeForgotPasswordOkButton());
        forgotPasswordButtons.setPreferredSize(new Dimension(300,36));
        forgotPasswordButtons.setBorder(BorderFactory.createEmptyBorder(20,60,20,60));
        return forgotPasswordButtons;
    }

    private Container makeForgotPasswordLabel() {
        JLabel forgotPassword = new JLabel(resource.getString("ForgotPassword.dialogTitle.text"));
        forgotPassword.setBorder(BorderFactory.createEmptyBorder(30, 0, 0, 0));
        // Fixed preferred size, with the 30-pixel top border included in its 40-pixel height.
        forgotPassword.setPreferredSize(new Dimension(360,40));
        forgotPassword.setAlignmentX(Component.CENTER_ALIGNMENT);
        forgotPassword.setFont(new Font("Roboto", Font.PLAIN, 16));
        return forgotPassword;
    }

    private Container makeForgotPasswordBackPanel() {
        JPanel backPanel= new JPanel();
        backPanel.setBackground(Color.WHITE);
        backPanel.add(makeForgotPasswordCancelButton2());
        // Preferred size reserves room for the back button even while it is hidden.
        backPanel.setPreferredSize(new Dimension(440,40));
        return backPanel;
    }

    private Container makeForgotPasswordInstructions() {
        JPanel instructionPanel = new JPanel();
        instructionPanel.setBackground(Color.WHITE);
        JTextPane instructions = new JTextPane();
        instructions.setText(resource.getString("ForgotPassword.instructions.text"));
        instructionPanel.setBorder(BorderFactory.createEmptyBorder(0, 90, 0, 90));
        // The 70-pixel height lets the instructions wrap onto several lines between the 90-pixel
        // insets.
        instructionPanel.setPreferredSize(new Dimension(200, 70));
        instructionPanel.setAlignmentX(Component.CENTER_ALIGNMENT);
        instructions.setFont(new Font("Roboto", Font.PLAIN, 14));
        StyledDocument doc = instructions.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);
        instructionPanel.add(instructions);
        return instructionPanel;
    }

    private Container makeForgotPasswordEmailAddressLabel () {
        // A single-space caption keeps the row height while the hint is shown.
        forgotEmailAddressLabel = new JLabel(" ");
        forgotEmailAddressLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        forgotEmailAddressLabel.setForeground(LABEL_COLOR);
        forgotEmailAddressLabel.setFont(new Font("Roboto", Font.PLAIN, 10));
        JPanel forgotEmailPasswordLabel = new JPanel(new BorderLayout());
        forgotEmailPasswordLabel.add(forgotEmailAddressLabel, BorderLayout.WEST);
        forgotEmailPasswordLabel.setBackground(Color.WHITE);

        return forgotEmailPasswordLabel;
    }

    private Container makeForgotPasswordErrorMessage () {
        // Preloaded with the unknown-user text and hidden; the show methods set the final text and
        // colour.
        forgotPasswordMsgLabel = new JLabel (resource.getString("ForgotPassword.cantFindUser.text"));
        forgotPasswordMsgLabel.setPreferredSize(new Dimension(440,40));
        forgotPasswordMsgLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        forgotPasswordMsgLabel.setForeground(ERROR_COLOR);
        forgotPasswordMsgLabel.setFont(new Font("Roboto",Font.PLAIN, 16));
        forgotPasswordMsgLabel.setVisible(false);
        return forgotPasswordMsgLabel;
    }
    private Container makeForgotPasswordEmailAddressTextField () {
        // Constructed with the hint text, matching forgotEmailFieldEmpty = true.
        forgotEmailAddressTextField = new JTextField (resource.getString("LicenseUpdater.emailAddress.text"));
        forgotEmailAddressTextField.setForeground(Color.GRAY);
        forgotEmailAddressTextField.setAlignmentX(Component.CENTER_ALIGNMENT);
        forgotEmailAddressTextField.setFont(new Font("Roboto", Font.PLAIN, 16));
        forgotEmailAddressTextField.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
        forgotEmailAddressTextField.setCaretPosition(0);
        // Called with the flag true, so it re-applies the hint, grey text, caret 0 and a blank
        // caption, and gives the field a black bottom border.
        setFieldDecorations(forgotEmailFieldEmpty, forgotEmailAddressTextField, forgotEmailAddressLabel, resource.getString("LicenseUpdater.emailAddress.text"));

        return forgotEmailAddressTextField;
    }

    private Container makeForgotPasswordCancelButton() {
        forgotPasswordCancelButton = new SecondaryButton(resource.getString("ForgotPassword.cancel.text"));
        // 128 by 38 maximum keeps Cancel the same size as OK.
        forgotPasswordCancelButton.setMaximumSize(new Dimension(128,38));
        return forgotPasswordCancelButton;
    }
    private Container makeForgotPasswordCancelButton2() {
        forgotPasswordCancelButton2 = new PrimaryButton(resource.getString("LicenseUpdater.loginButton.text"));
        // Hidden until showForgotPasswordSuccessMsg reveals it.
        forgotPasswordCancelButton2.setVisible(false);
        return forgotPasswordCancelButton2;
    }
    private Container makeForgotPasswordOkButton() {
        resendPasswordButton= new PrimaryButton(resource.getString("ForgotPassword.ok.text"));
        resendPasswordButton.setMaximumSize(new Dimension(128,38));
        return resendPasswordButton;
    }

    /**
     * New-account card: title, instructions, first and last name, job title, country code, phone,
     * email, password and confirmation, two interest checkboxes, Cancel/Create buttons and a
     * 20-pixel error row.
     */
    private JPanel makeNewUserDialog () {
        // BoxLayout

        JPanel newUserDialogPanel = new JPanel();
        // 10-pixel empty border on all sides inside the card.
        newUserDialogPanel.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        newUserDialogPanel.setLayout(new BoxLayout(newUserDialogPanel, BoxLayout.PAGE_AXIS));
        newUserDialogPanel.setBackground(Color.WHITE);

        JLabel newUserTitle = new JLabel();
        newUserTitle.setFont(new Font("Roboto", Font.BOLD, 16));
        newUserTitle.setBackground(Color.WHITE);
        newUserTitle.setText(resource.getString("LicenseUpdater.NewUser.title"));
        newUserTitle.setBorder(BorderFactory.createEmptyBorder(35,0,0,0));

        JLabel newUserInstructions = new JLabel();
        newUserInstructions.setFont(new Font("Roboto", Font.PLAIN, 14));
        newUserInstructions.setBackground(Color.WHITE);
        newUserInstructions.setText(resource.getString("LicenseUpdater.NewUser.text"));

        // Each helper assigns its field and caption members and decorates the field for its flag;
        // addNewUserListeners needs the buttons from makeNewUserButtons as well.
        Component newUserFirstName = makeNewUserFirstNameField();
        Component newUserLastName = makeNewUserLastNameField();
        Component newUserJobTitle = makeNewUserJobTitleField();
        Component newUserCountryCodeComboBox = makeNewUserCountryCodeComboBox();
        Component newUserPhoneNumber = makeNewUserPhoneNumberField();
        Component newUserEmail = makeNewUserEmailField();
        Component newPassword = makeNewUserPasswordField();
        Component confirmPassword = makeNewUserConfirmPasswordField();
        Component requestDevInfo = makeNewUserRequestDevInfoCheckbox();
        Component requestMarketingInfo = makeNewUserRequestMarketingInfoCheckbox();
        Component newUserButtons = makeNewUserButtons();
        Component newUserErrorMsg = makeNewUserErrorMsg();


        GroupLayout groupLayout = new GroupLayout(newUserDialogPanel);
        newUserDialogPanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(newUserTitle)
                                        .addComponent(newUserInstructions )
                                        .addComponent(newUserFirstName)
                                        .addComponent(newUserLastName)
                                        .addComponent(newUserJobTitle)
                                        .addComponent(newUserCountryCodeComboBox)
                                        .addComponent(newUserPhoneNumber)
                                        .addComponent(newUserEmail)
                                        .addComponent(newPassword)
                                        .addComponent(confirmPassword)
                                        .addComponent(requestDevInfo)
                                        .addComponent(requestMarketingInfo)
                                        .addComponent(newUserButtons)
                                        .addComponent(newUserErrorMsg)
                                )
                        )
        );


        // A related gap separates the password fields from the checkboxes; the error row is fixed
        // at 20 pixels.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(newUserTitle)
                                .addComponent(newUserInstructions)
                                .addComponent (newUserFirstName)
                                .addComponent(newUserLastName)
                                .addComponent(newUserJobTitle)
                                .addComponent(newUserCountryCodeComboBox)
                                .addComponent(newUserPhoneNumber)
                                .addComponent(newUserEmail)
                                .addComponent(newPassword)
                                .addComponent(confirmPassword)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(requestDevInfo)
                                .addComponent(requestMarketingInfo)
                                .addComponent(newUserButtons)
                                .addComponent(newUserErrorMsg,20,20,20)
                        )
        );
        // 490 by 591 is taller than the 573-pixel card row the constructor reserves.
        newUserDialogPanel.setPreferredSize(new Dimension(490,591));
        newUserDialogPanel.setMaximumSize(new Dimension(490,591));

        // Listeners come last because they reference every field built above.
        addNewUserListeners();

        return newUserDialogPanel;

    }

    /**
     * Create runs createUser and Cancel returns to sign-in. Each text field gets the same key
     * pattern: Enter submits the form, and other keys go to popLabel to keep the placeholder flag
     * in step.
     */
    private void addNewUserListeners() {
        createUserButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                createUser();
            }
        });
        newUserCancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout)(modularPanel.getLayout());
                cl.show(modularPanel, "LOGIN");
            }
        });
        JTextFieldHelper.SetupFocusListener(firstNameField, firstNameLabel,
                resource.getString("NewAccount.firstName.text"));
        firstNameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    createUser();
                    keyEvent.consume();
                } else {
                    // Stores popLabel's result because the flag field cannot be updated through
                    // the parameter.
                    firstNameEmpty = popLabel(keyChar, firstNameEmpty, firstNameField, firstNameLabel, resource.getString("NewAccount.firstName.text"));
                }

                super.keyTyped(keyEvent);
            }
        });

        JTextFieldHelper.SetupFocusListener(lastNameField, lastNameLabel,
                resource.getString("NewAccount.lastName.text"));
        lastNameField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    createUser();
                    keyEvent.consume();
                } else {
                    lastNameEmpty = popLabel(keyChar, lastNameEmpty, lastNameField, lastNameLabel, resource.getString("NewAccount.lastName.text"));

                }

                super.keyTyped(keyEvent);
            }
        });

        JTextFieldHelper.SetupFocusListener(jobTitleField, jobTitleLabel,
                resource.getString("NewAccount.jobTitle.text"));
        jobTitleField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    createUser();
                    keyEvent.consume();
                } else {
                    jobTitleEmpty = popLabel(keyChar, jobTitleEmpty, jobTitleField, jobTitleLabel, resource.getString("NewAccount.jobTitle.text"));
                }

                super.keyTyped(keyEvent);
            }
        });

        JTextFieldHelper.SetupFocusListener(phoneNumberField, phoneNumberLabel,
                resource.getString("NewAccount.phoneNumber.text"));
        // The phone field adds a character filter ahead of the placeholder handling.
        phoneNumberField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    createUser();
                    keyEvent.consume();
                } else {
                    // Consuming a rejected key stops it from being inserted; popLabel runs only
                    // for accepted keys.
                    if (!allowedPhoneNumberChar(keyChar)) {
                        keyEvent.consume();
                    } else {
                        phoneNumberEmpty = popLabel(keyChar, phoneNumberEmpty, phoneNumberField, phoneNumberLabel, resource.getString("NewAccount.phoneNumber.text"));
                    }

                }

                super.keyTyped(keyEvent);
            }

            // Digits and '+' are accepted in every state; separators, '*', '#', the extension
            // letters and code 8 are accepted only once the field holds real input. Example: on
            // the hint, '-' is consumed and the hint stays; '5' passes, popLabel clears the hint,
            // and "5" is inserted.
            private boolean allowedPhoneNumberChar(int keyChar) {
                if (((48 <= keyChar) && (keyChar <= 57)) // digits 0 - 9
                        || (keyChar == 43)                   // +
                        || !phoneNumberEmpty && ((keyChar == 45)                  // -
                        || (keyChar == 43)                 // +
                        || (keyChar == 46)                 // .
                        || (keyChar == 32)                 // ' '
                        || (keyChar == 42)                 // *
                        || (keyChar == 35)                 // #
                        || (keyChar == 120)                // x
                        || (keyChar == 88)                 // X
                        || (keyChar == 8)))                 // back space
                    return true;
                else
                    return false;
            }
        });

        // Same pattern for the new-account email; the format is checked later by createUser, not
        // per key.
        JTextFieldHelper.SetupFocusListener(newUserEmailField, newUserEmailLabel,
                resource.getString("LicenseUpdater.emailAddress.text"));
        newUserEmailField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    createUser();
                    keyEvent.consume();
                } else {
                    newUserEmailEmpty = popLabel(keyChar, newUserEmailEmpty, newUserEmailField, newUserEmailLabel, resource.getString("LicenseUpdater.emailAddress.text"));

                }

                super.keyTyped(keyEvent);
            }
        });


        // popLabel also handles JPasswordField: it judges emptiness by getPassword length, and
        // setFieldDecorations turns masking on or off.
        JTextFieldHelper.SetupFocusListener(newPasswordField, newPasswordLabel,
                resource.getString("LicenseUpdater.password.text"));
        newPasswordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    createUser();
                    keyEvent.consume();
                } else {
                    newPasswordEmpty = popLabel(keyChar, newPasswordEmpty, newPasswordField, newPasswordLabel, resource.getString("LicenseUpdater.password.text"));
                }
                super.keyTyped(keyEvent);
            }
        });

        // Confirmation field; createUser compares it with the new password only after both are
        // flagged non-empty.
        JTextFieldHelper.SetupFocusListener(confirmPasswordField, confirmPasswordLabel,
                resource.getString("NewAccount.verifyPassword.text"));
        confirmPasswordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    createUser();
                    keyEvent.consume();
                } else {
                    confirmPasswordEmpty = popLabel(keyChar, confirmPasswordEmpty, confirmPasswordField, confirmPasswordLabel, resource.getString("NewAccount.verifyPassword.text"));
                }
                super.keyTyped(keyEvent);
            }
        });

    }

    /**
     * Caption helper. The label starts as a single space so its row keeps its height while the
     * field shows its hint, and the WEST wrapper left-aligns it.
     */
    private JPanel makeLabel(JLabel label) {
        label.setText(" ");
        label.setAlignmentX(Component.CENTER_ALIGNMENT);
        label.setForeground(LABEL_COLOR);
        label.setFont(new Font("Roboto", Font.PLAIN, 10));
        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(label, BorderLayout.WEST);
        labelPanel.setBackground(Color.WHITE);
        return labelPanel;
    }

    /**
     * Shared styling for the new-account and organization fields: full-width, fixed height, grey
     * bottom border, caret 0.
     */
    private void makeField(JTextField field) {
        field.setMaximumSize(new Dimension(Integer.MAX_VALUE, field.getPreferredSize().height));
        field.setForeground(Color.GRAY);
        field.setAlignmentX(Component.CENTER_ALIGNMENT);
        field.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
        field.setCaretPosition(0);
        field.setFont(new Font("Roboto", Font.PLAIN, 16));
    }

    /**
     * Applies the look for a flag value. Empty restores the hint text, grey colour, caret 0, a
     * blank caption and unmasked echo; filled turns the text black, shows the caption and masks
     * password fields. The bottom border is reset to black in both cases, which clears a red
     * highlight from highlightIfBlank.
     */
    private void setFieldDecorations(boolean emptyField, JTextField field, JLabel fieldLabel, String defaultValue) {
        boolean isPasswordField = false;
        if (field instanceof JPasswordField) {
            isPasswordField = true;
        }
        // Resets the border before the state-specific styling so both branches share it.
        field.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
        if (emptyField) {
            field.setText(defaultValue);
            field.setForeground(Color.GRAY);
            field.setCaretPosition(0);
            fieldLabel.setText(" ");
            // Echo char 0 shows the hint as plain text in a password field.
            if (isPasswordField) { ((JPasswordField) field).setEchoChar((char) 0);}
        } else {
            field.setForeground(Color.BLACK);
            fieldLabel.setText(defaultValue);
            if (isPasswordField) { ((JPasswordField) field).setEchoChar((char) 0x2022);}
        }
    }

    /**
     * Returns the new placeholder flag for a typed key. On the hint, Backspace keeps the hint and
     * any other key clears it ahead of insertion. With real text, an empty field means the last
     * character was erased, so the field returns to the hint. Example: field holds "a", Backspace
     * removes it, and this returns true with the hint restored.
     */
    private boolean popLabel(int keyChar, boolean fieldEmpty, JTextField field, JLabel fieldLabel, String defaultValue) {
        boolean newEmptyField = fieldEmpty;
        boolean emptyField;

        // Password fields are measured through getPassword rather than getText.
        if (field instanceof JPasswordField) {
            emptyField = ((JPasswordField) field).getPassword().length == 0;
        } else {
            emptyField = field.getText().isEmpty();
        }

        // Emptiness is measured before the branch, so this branch works from the field's current
        // text, not from the typed key.
        if (newEmptyField) {
            // The box is empty - input is the 1st character
            if (keyChar == KeyEvent.VK_BACK_SPACE) {   // backspace
                // Backspace on the hint rewrites it, leaving nothing for the deletion to remove.
                field.setText(defaultValue);
            } else {
                newEmptyField = false;
                // Clearing here lets the typed character become the field's only content.
                field.setText("");
            }
        } else {
            // field already holds input
            if (emptyField) {
                //all characters cleared - switch to default
                newEmptyField = true;

            }
        }
        // Decorations follow the returned flag, so colour, caption and masking stay in step with
        // it.
        setFieldDecorations(newEmptyField, field, fieldLabel, defaultValue);
        return newEmptyField;
    }

    /**
     * Each new-account field is created with its hint as text, styled by makeField, then decorated
     * for its flag, which is true at construction and so gives grey text and a blank caption.
     */
    private Component makeNewUserFirstNameField() {
        JPanel newUserFirstName = new JPanel();
        newUserFirstName.setBackground(Color.WHITE);
        newUserFirstName.setLayout(new BoxLayout(newUserFirstName, BoxLayout.Y_AXIS));
        newUserFirstName.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));
        firstNameField = new JTextField(resource.getString("NewAccount.firstName.text"));
        makeField(firstNameField);
        firstNameLabel = new JLabel();
        setFieldDecorations(firstNameEmpty, firstNameField, firstNameLabel, resource.getString("NewAccount.firstName.text"));
        newUserFirstName.add(makeLabel(firstNameLabel));
        newUserFirstName.add(firstNameField);
        return newUserFirstName;
    }

    private Component makeNewUserLastNameField() {
        JPanel newUserLastName = new JPanel();
        newUserLastName.setBackground(Color.WHITE);
        newUserLastName.setLayout(new BoxLayout(newUserLastName, BoxLayout.Y_AXIS));
        newUserLastName.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));
        lastNameField = new JTextField(resource.getString("NewAccount.lastName.text"));
        makeField(lastNameField);
        lastNameLabel = new JLabel();
        setFieldDecorations(lastNameEmpty, lastNameField, lastNameLabel, resource.getString("NewAccount.lastName.text"));
        newUserLastName.add(makeLabel(lastNameLabel));
        newUserLastName.add(lastNameField);
        return newUserLastName;
    }

    private Component makeNewUserJobTitleField() {
        JPanel newUserJobTitle= new JPanel();
        newUserJobTitle.setBackground(Color.WHITE);
        newUserJobTitle.setLayout(new BoxLayout(newUserJobTitle, BoxLayout.PAGE_AXIS));
        newUserJobTitle.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));

        jobTitleField = new JTextField(resource.getString("NewAccount.jobTitle.text"));
        makeField(jobTitleField);
        jobTitleLabel = new JLabel();
        setFieldDecorations(jobTitleEmpty, jobTitleField, jobTitleLabel, resource.getString("NewAccount.jobTitle.text"));
        newUserJobTitle.add(makeLabel(jobTitleLabel));
        newUserJobTitle.add(jobTitleField);
        return newUserJobTitle;
    }

    private Component makeNewUserPhoneNumberField() {
        JPanel newUserPhoneNumber= new JPanel();
        newUserPhoneNumber.setBackground(Color.WHITE);

        newUserPhoneNumber.setLayout(new BoxLayout(newUserPhoneNumber, BoxLayout.PAGE_AXIS));
        newUserPhoneNumber.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));


        phoneNumberField = new JTextField(resource.getString("NewAccount.phoneNumber.text"));
        makeField(phoneNumberField);
        phoneNumberLabel = new JLabel();
        setFieldDecorations(phoneNumberEmpty, phoneNumberField, phoneNumberLabel, resource.getString("NewAccount.phoneNumber.text"));
        newUserPhoneNumber.add(makeLabel(phoneNumberLabel));
        newUserPhoneNumber.add(phoneNumberField);
        return newUserPhoneNumber;
    }


    /**
     * Country code row: the caption is always visible because the combo has no hint state.
     */
    private Component makeNewUserCountryCodeComboBox() {
        JPanel countryCodePanel= new JPanel();
        countryCodePanel.setBackground(Color.WHITE);
        countryCodePanel.setLayout(new BoxLayout(countryCodePanel, BoxLayout.PAGE_AXIS));
        countryCodePanel.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));

        JLabel countryCodeLabel = new JLabel();
        countryCodeLabel.setText(resource.getString("NewAccount.countryCode.text"));
        countryCodeLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        countryCodeLabel.setForeground(LABEL_COLOR);
        countryCodeLabel.setFont(new Font("Roboto", Font.PLAIN, 10));
        JPanel labelPanel = new JPanel(new BorderLayout());
        labelPanel.add(countryCodeLabel, BorderLayout.WEST);
        labelPanel.setBackground(Color.WHITE);

        // Items are the objects returned by PhoneNumbers.GetCountryCodes(); their toString
        // provides the displayed text.
        countryCodeComboBox =  new javax.swing.JComboBox(PhoneNumbers.GetCountryCodes().toArray());
        // The prototype value fixes the combo's width from one sample string, instead of measuring
        // every item.
        countryCodeComboBox.setPrototypeDisplayValue("Country - +1235");

        countryCodePanel.add(labelPanel);
        countryCodePanel.add(countryCodeComboBox);

        return countryCodePanel;
    }

    /**
     * Email row of the new-account form; createUser reads it through getNewUserEmailAddress.
     */
    private Component makeNewUserEmailField() {
        JPanel newUserEmail = new JPanel();
        newUserEmail.setBackground(Color.WHITE);
        newUserEmail.setLayout(new BoxLayout(newUserEmail, BoxLayout.PAGE_AXIS));
        newUserEmail.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));
        newUserEmailField = new JTextField(resource.getString("LicenseUpdater.emailAddress.text"));
        makeField(newUserEmailField);
        newUserEmailLabel = new JLabel();

        setFieldDecorations(emailFieldEmpty, newUserEmailField, newUserEmailLabel, resource.getString("LicenseUpdater.emailAddress.text"));
        newUserEmail.add(makeLabel(newUserEmailLabel));
        newUserEmail.add(newUserEmailField);
        return newUserEmail;
    }

    /**
     * Checkbox wrapped in a panel so it centres in the group column; getInterestInDevInfo reads
     * its state.
     */
    private Component makeNewUserRequestDevInfoCheckbox() {
        JPanel requestDevInfoPanel = new JPanel();
        requestDevInfoCheckbox = new JCheckBox(resource.getString("NewAccount.interestedInDevInfo.text"));
        requestDevInfoCheckbox.setBackground(Color.WHITE);
        requestDevInfoPanel.setBackground(Color.WHITE);
        requestDevInfoPanel.add(requestDevInfoCheckbox);
        return requestDevInfoPanel;
    }
    private Component makeNewUserRequestMarketingInfoCheckbox() {
        JPanel requestMarketingInfoPanel = new JPanel();
        requestMarketingInfoCheckbox = new JCheckBox(resource.getString("NewAccount.interestedInMarketingInfo.text"));
        requestMarketingInfoCheckbox.setBackground(Color.WHITE);
        requestMarketingInfoPanel.setBackground(Color.WHITE);
        requestMarketingInfoPanel.add(requestMarketingInfoCheckbox);
        return requestMarketingInfoPanel;
    }

    /**
     * setFieldDecorations sees a JPasswordField with the flag true and turns masking off, so the
     * hint is readable.
     */
    private Component makeNewUserPasswordField() {
        JPanel newPassword = new JPanel();
        newPassword.setBackground(Color.WHITE);
        newPassword.setLayout(new BoxLayout(newPassword, BoxLayout.PAGE_AXIS));
        newPassword.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));
        newPasswordField = new JPasswordField(resource.getString("LicenseUpdater.password.text"));
        makeField(newPasswordField);
        newPasswordLabel = new JLabel();
        setFieldDecorations(newPasswordEmpty, newPasswordField, newPasswordLabel, resource.getString("LicenseUpdater.password.text"));
        newPassword.add(makeLabel(newPasswordLabel));
        newPassword.add(newPasswordField);
        return newPassword;
    }
    private Component makeNewUserConfirmPasswordField() {
        JPanel confirmPassword = new JPanel();
        confirmPassword.setBackground(Color.WHITE);
        confirmPassword.setLayout(new BoxLayout(confirmPassword, BoxLayout.PAGE_AXIS));
        confirmPassword.setBorder(BorderFactory.createEmptyBorder(0,90,0,90));
        confirmPasswordField = new JPasswordField(resource.getString("NewAccount.verifyPassword.text"));
        makeField(confirmPasswordField);
        confirmPasswordLabel = new JLabel();
        setFieldDecorations(confirmPasswordEmpty, confirmPasswordField, confirmPasswordLabel, resource.getString("NewAccount.verifyPassword.text"));
        confirmPassword.add(makeLabel(confirmPasswordLabel));
        confirmPassword.add(confirmPasswordField);
        return confirmPassword;
    }
    /**
     * Error label between horizontal glue, so it is centred; it starts hidden with placeholder
     * text.
     */
    private Component makeNewUserErrorMsg() {
        JPanel errorMsgPanel = new JPanel();

        errorMsgPanel.setLayout(new BoxLayout(errorMsgPanel,BoxLayout.X_AXIS));
        newUserErrorMsgLabel = new JLabel(resource.getString("NewAccount.passwordDoesntMatchError.text"));
        newUserErrorMsgLabel.setForeground(ERROR_COLOR);
        newUserErrorMsgLabel.setFont(new Font("Roboto", Font.PLAIN, 16));
        newUserErrorMsgLabel.setVisible(false);
        errorMsgPanel.add(newUserErrorMsgLabel);
        errorMsgPanel.setBackground(Color.WHITE);

        errorMsgPanel.add(Box.createHorizontalGlue());
        errorMsgPanel.add(newUserErrorMsgLabel);
        errorMsgPanel.add(Box.createHorizontalGlue());

        return errorMsgPanel;

    }
    /**
     * Cancel and Create separated by a 30-pixel spacer; 25 pixels above and 20 below.
     */
    private Component makeNewUserButtons() {
        JPanel newUserButtons = new JPanel();
        newUserButtons.setBackground(Color.WHITE);

        JPanel gapPanel = new JPanel();
        gapPanel.setBorder(BorderFactory.createEmptyBorder(0, 30,0,0));
        gapPanel.setBackground(Color.WHITE);

        newUserButtons.add(makeNewUserCancelButton());
        newUserButtons.add(gapPanel);
        newUserButtons.add(makeNewUserOkButton());
        newUserButtons.setBorder(BorderFactory.createEmptyBorder(25,60,20,60));

        // Same 1.5-times-minimum height cap as makeNewUserButton.
        newUserButtons.setMaximumSize(new Dimension(newUserButtons.getMaximumSize().width, (int) (newUserButtons.getMinimumSize().height * 1.5)));

        return newUserButtons;
    }

    private Component makeNewUserOkButton() {
        createUserButton = new PrimaryButton(resource.getString("NewAccount.okButton.text"));
        return createUserButton;
    }
    private Component makeNewUserCancelButton() {
        newUserCancelButton= new SecondaryButton(resource.getString("NewAccount.cancelButton.text"));
        return newUserCancelButton;
    }

    /**
     * Required fields: first name, last name, email, password and confirmation; job title and
     * phone are optional.
     */
    private boolean allRequiredFieldsFilledIn() {
        return (    !firstNameEmpty        &&
                    !lastNameEmpty         &&
                    !newUserEmailEmpty       &&
                    !newPasswordEmpty        &&
                    !confirmPasswordEmpty );
    }

    /**
     * Marks each required field red or grey. The scrolled value passed on is the previous field's
     * result only, so a blank field resets its caret unless the field just before it was also
     * blank. Example: first and last names blank, email filled, password blank gives caret resets
     * on first name and password.
     */
    private void highlightBlankFields() {
        boolean scrolled = false;
        scrolled = highlightIfBlank(firstNameEmpty,scrolled,firstNameField);
        scrolled = highlightIfBlank(lastNameEmpty,scrolled,lastNameField);
        scrolled = highlightIfBlank(newUserEmailEmpty,scrolled,newUserEmailField);
        scrolled = highlightIfBlank(newPasswordEmpty,scrolled,newPasswordField);
        scrolled = highlightIfBlank(confirmPasswordEmpty,scrolled,confirmPasswordField);
    }

    /**
     * Blank fields get a red border and red hint text; filled fields get a grey border and black
     * text. Returns true only for a blank field.
     */
    private boolean highlightIfBlank(boolean isBlank, boolean scrolled, JTextField textField) {
        boolean rv = false;

        if (isBlank) {
            textField.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.RED));
            textField.setForeground(Color.RED);
            if (!scrolled) {
                textField.setCaretPosition(0);
            }
            rv = true;
        } else {
            textField.setBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.GRAY));
            textField.setForeground(Color.BLACK);
        }
        return rv;
    }

    /**
     * Create-organization card: title, centred explanation, a checkbox that copies the account
     * email as the name, the name field with caption, the create button, a hidden error, and a gap
     * panel filling the rest.
     */
    private JPanel makeCreateOrgDialog () {
        JPanel createOrgDialogPanel = new JPanel(new BorderLayout());
        createOrgDialogPanel.setBackground(Color.WHITE);

        JLabel createOrgTitle = new JLabel();
        createOrgTitle.setBorder(BorderFactory.createEmptyBorder(30, 90, 0, 90));
        createOrgTitle.setFont(new Font("Roboto", Font.BOLD, 16));
        createOrgTitle.setBackground(Color.WHITE);
        createOrgTitle.setText(resource.getString("LicenseUpdater.createOrganization.title"));

        JTextPane createOrgText = new JTextPane();
        createOrgText.setFont(new Font("Roboto", Font.PLAIN, 14));
        createOrgText.setBackground(Color.WHITE);
        createOrgText.setEditable(false);
        createOrgText.setText(resource.getString("LicenseUpdater.createOrganization.text"));
        StyledDocument doc = createOrgText.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);
        // 240 by 40 lets the explanation wrap into a narrow centred block.
        createOrgText.setPreferredSize(new Dimension(240, 40));

        createOrgCheckBox = new JCheckBox();
        createOrgCheckBox.setBackground(Color.WHITE);
        createOrgCheckBox.setText((resource.getString("CreateOrganization.checkBox.text")));

        JPanel createOrgNamePanel = new JPanel();
        createOrgNamePanel.setBackground(Color.WHITE);

        createOrgNamePanel.setLayout(new BoxLayout(createOrgNamePanel, BoxLayout.PAGE_AXIS));

        createOrgField = new JTextField(resource.getString("NewAccount.organization.text"));
        makeField(createOrgField);
        createOrgLabel = new JLabel();
        // Same hint decoration as the other fields, driven by createOrgFieldEmpty.
        setFieldDecorations(createOrgFieldEmpty, createOrgField, createOrgLabel, resource.getString("NewAccount.organization.text"));

        createOrgNamePanel.add(makeLabel(createOrgLabel));
        createOrgNamePanel.add(createOrgField);
        createOrgNamePanel.setBorder(BorderFactory.createEmptyBorder(0,90,20,90));
        // 240 by 30 preferred size, with the 90-pixel side insets, sets the field's width in the
        // centred column.
        createOrgNamePanel.setPreferredSize(new Dimension(240,30));

        createOrgError = new JTextPane();
        createOrgError.setFont(new Font("Roboto", Font.PLAIN, 16));
        createOrgError.setForeground(ERROR_COLOR);
        StyledDocument errorDoc = createOrgError.getStyledDocument();
        simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        errorDoc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);
        createOrgError.setBorder(BorderFactory.createEmptyBorder(20,90,0,90));
        // Hidden until showCreateOrgErrorMsg.
        createOrgError.setVisible(false);

        JPanel gapPanel = new JPanel();
        gapPanel.setBackground(Color.WHITE);
        // A 440 by 230 filler pushes the content up within the 541-pixel card.
        gapPanel.setPreferredSize(new Dimension(440, 230));

        createOrgButton = new PrimaryButton(resource.getString("LicenseUpdater.createOrganization.title"));


        GroupLayout groupLayout = new GroupLayout(createOrgDialogPanel);
        createOrgDialogPanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(createOrgTitle)
                                        .addComponent(createOrgText)
                                        .addComponent(createOrgCheckBox)
                                        .addComponent(createOrgNamePanel)
                                        .addComponent(createOrgButton)
                                        .addComponent(createOrgError)
                                        .addComponent(gapPanel)
                                )
                        )
        );


        // Plain sequential vertical group: each row takes its preferred height in order.
        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                                .addComponent(createOrgTitle)
                                .addComponent(createOrgText)
                                .addComponent(createOrgCheckBox)
                                .addComponent(createOrgNamePanel)
                                .addComponent(createOrgButton)
                                .addComponent(createOrgError)
                                .addComponent(gapPanel)

        );
        createOrgDialogPanel.setPreferredSize(new Dimension(490,541));
        createOrgDialogPanel.setMaximumSize(new Dimension(490,541));
        addCreateOrgListeners();
        return createOrgDialogPanel;
    }

    /**
     * Enter or the button reports CREATE_ORG, and the host reads getNewOrganizationName; the
     * checkbox swaps the field between the account email and free entry.
     */
    private void addCreateOrgListeners () {
        JTextFieldHelper.SetupFocusListener(createOrgField, createOrgLabel,
                resource.getString("NewAccount.organization.text"));
        createOrgField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent keyEvent) {
                char keyChar = keyEvent.getKeyChar();
                if (keyChar == KeyEvent.VK_ENTER) {
                    // Enter Key
                    returnStatus = CREATE_ORG;
                    notifyObservers(returnStatus);
                    keyEvent.consume();
                } else {
                    // Typing updates createOrgFieldEmpty as for the other hinted fields.
                    createOrgFieldEmpty = popLabel(keyChar, createOrgFieldEmpty, createOrgField, createOrgLabel, resource.getString("NewAccount.organization.text"));
                }
                super.keyTyped(keyEvent);
            }
        });

        createOrgButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnStatus = CREATE_ORG;
                notifyObservers(returnStatus);
            }
        });

        // Selected: the field shows the new-account email and is locked. Deselected: it is emptied
        // and editable again. Neither branch changes createOrgFieldEmpty or the text colour, so
        // getNewOrganizationName checks the checkbox as well.
        createOrgCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The text comes from the new-account card, so it is filled only if an account
                    // was entered in this dialog.
                    createOrgField.setText(getNewUserEmailAddress());
                    createOrgField.setEditable(false);
                } else {
                    createOrgField.setText("");
                    createOrgField.setEditable(true);
                }
            }
        });

    }

    /**
     * Choose-organization card: title, centred explanation, the organization combo and a 440 by
     * 300 filler.
     */
    private JPanel makeOrgDialog() {
        JPanel orgDialogPanel = new JPanel(new BorderLayout());
        orgDialogPanel.setBackground(Color.WHITE);
        orgDialogPanel.setLayout(new BoxLayout(orgDialogPanel, BoxLayout.Y_AXIS));


        JLabel chooseOrgLabel = new JLabel();
        chooseOrgLabel.setBorder(BorderFactory.createEmptyBorder(45, 90, 0, 90));
        chooseOrgLabel.setFont(new Font("Roboto", Font.BOLD, 16));
        chooseOrgLabel.setBackground(Color.WHITE);
        chooseOrgLabel.setText(resource.getString("LicenseUpdater.chooseOrganization.title"));

        JTextPane chooseOrgText = new JTextPane();
        chooseOrgText.setFont(new Font("Roboto", Font.PLAIN, 14));
        chooseOrgText.setBackground(Color.WHITE);
        chooseOrgText.setEditable(false);
        chooseOrgText.setText(resource.getString("LicenseUpdater.chooseOrganization.text"));
        StyledDocument doc = chooseOrgText.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);
        chooseOrgText.setPreferredSize(new Dimension(240, 40));

        // Assigns primaryOrg, which the listener below needs.
        Container orgSelect= makeOrgSelect();

        JPanel gapPanel = new JPanel();
        gapPanel.setBackground(Color.WHITE);
        gapPanel.setPreferredSize(new Dimension(440, 300));


        // Selecting a real organization (index 1 or more) copies its name into orgNameLabel and
        // shows "LICENSE"; index 0, the placeholder, or -1 shows "CREATE_ORG". Example: with
        // entries [placeholder, A, B], choosing B names the license card "B".
        primaryOrg.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout)(modularPanel.getLayout());
                String targetPanel = "LICENSE";
                if (primaryOrg.getSelectedIndex() > 0) {
                    // orgNameLabel is created by makeLicenseDialog, which runs later in
                    // makeModularDialogs; the listener fires only after both exist.
                    orgNameLabel.setText(primaryOrg.getModel().getElementAt(primaryOrg.getSelectedIndex()).getName());
                }else {
                    targetPanel = "CREATE_ORG";
                }
                cl.show(modularPanel, targetPanel );

            }
        });




        GroupLayout groupLayout = new GroupLayout(orgDialogPanel);
        orgDialogPanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(chooseOrgLabel)
                                        .addComponent(chooseOrgText)
                                        .addComponent(orgSelect)
                                        .addComponent(gapPanel)
                                )
                        )
        );


        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                        .addComponent(chooseOrgLabel)
                        .addComponent(chooseOrgText)
                        .addComponent(orgSelect)
                        .addComponent(gapPanel)

        );

        // 490 by 541 fits within the 573-pixel card row.
        orgDialogPanel.setPreferredSize(new Dimension(490,541));
        orgDialogPanel.setMaximumSize(new Dimension(490,541));

        return orgDialogPanel;

    }

    /**
     * License card: organization name, change-organization button, trial request section and a
     * sales section that stays hidden until showSalesPanel is called.
     */
    private JPanel makeLicenseDialog() {

        JPanel licensePanel = new JPanel();
        licensePanel.setBackground(Color.WHITE);


        orgNameLabel = new JLabel();
        orgNameLabel.setBorder(BorderFactory.createEmptyBorder(45, 90, 0, 90));
        orgNameLabel.setFont(new Font("Roboto", Font.BOLD, 16));
        orgNameLabel.setBackground((Color.WHITE));
        // Starts empty; the organization picker's listener sets it.
        orgNameLabel.setText("");

        // This caption is a literal string, not a bundle key.
        changeOrgButton = new SecondaryButton("Change Organization");
        // Goes back to the picker without clearing the current selection.
        changeOrgButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                CardLayout cl = (CardLayout)(modularPanel.getLayout());
                cl.show(modularPanel, "ORG");

            }
        });

        // These builders assign requestTrialButton, the trial and download message panes,
        // touchSignStore, contactSales and closeButton, which addLicenseListeners needs.
        Component requestTrialPanel = makeTrialRequestPanel();
        salesPanel = makeSalesPanel();
        makeCloseButton();


        GroupLayout groupLayout = new GroupLayout(licensePanel);
        licensePanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(orgNameLabel)
                                        .addComponent(changeOrgButton)
                                        .addComponent(requestTrialPanel)
                                        .addComponent(salesPanel)

                                )
                        )
        );


        // The trial section takes 250 to 270 pixels and the sales section 221 to 271, preferring
        // 271.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(orgNameLabel)
                                .addComponent(changeOrgButton)
                                .addComponent(requestTrialPanel,250,250,270)
                                .addComponent(salesPanel,221,271,271)
                        )
        );

        // Wired here after all the buttons exist.
        addLicenseListeners();
        licensePanel.setPreferredSize(new Dimension(490,541));
        licensePanel.setMaximumSize(new Dimension(490, 541));
        return licensePanel;
    }

    /**
     * Trial request, close, and two buttons that open web pages in the system browser.
     */
    private void addLicenseListeners() {
        requestTrialButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnStatus = REQUEST_TRIAL;
                notifyObservers(returnStatus);
                // Disabled after reporting, so a second click cannot send another trial request;
                // nothing in this class enables it again.
                requestTrialButton.setEnabled(false);
            }
        });
        // Close reports CANCEL, as the footer Cancel does.
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnStatus = CANCEL;
                notifyObservers(returnStatus);
            }
        });

        // Opens the store page only when the platform supports Desktop and its BROWSE action;
        // otherwise the click does nothing.
        touchSignStore.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if ((Desktop.isDesktopSupported())) {
                    if (Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                        final URI uri;
                        try {
                            // A URISyntaxException or an IOException from browse is printed to
                            // standard error, and nothing is shown to the user.
                            uri = new URI("http://store.example/product/touch-signing-license-full-version/?ref=onboarding");
                            Desktop.getDesktop().browse(uri);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }

                    }

                }
            }
        });

        // Same browser logic as the store button, with a different page.
        contactSales.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if ((Desktop.isDesktopSupported())) {
                    if (Desktop.getDesktop().isSupported((Desktop.Action.BROWSE))) {
                        final URI uri;
                        try {
                            uri = new URI("http://sales.example/touch-signing-sign-and-save/?ref=onboarding");
                            Desktop.getDesktop().browse(uri);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        } catch (URISyntaxException e1) {
                            e1.printStackTrace();
                        }

                    }
                }
            }
        });


    }

    /**
     * Trial section: title, centred explanation, request button, and two hidden message panes for
     * trial and download results.
     */
    private Component makeTrialRequestPanel() {
        JPanel requestTrialPanel = new JPanel();
        requestTrialPanel.setBackground(Color.WHITE);

        JLabel requestTrialTitle = new JLabel();
        requestTrialTitle.setForeground(Color.BLACK);
        requestTrialTitle.setFont(new Font("Roboto", Font.PLAIN, 16));
        requestTrialTitle.setText(resource.getString("LicenseUpdater.requestTrial.title"));
        requestTrialTitle.setBackground(Color.WHITE);

        JTextPane requestTrialText = new JTextPane();
        requestTrialText.setFont(new Font("Roboto", Font.PLAIN, 14));
        requestTrialText.setBackground(Color.WHITE);
        requestTrialText.setEditable(false);
        requestTrialText.setText(resource.getString("LicenseUpdater.requestTrial.text"));
        StyledDocument doc = requestTrialText.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);

        Container buttonContainer = makeRequestTrialButton();

        // Created hidden with success colouring; the show*Trial* methods set text, colour and
        // visibility.
        requestTrialMsgLabel = new JTextPane();
        requestTrialMsgLabel.setBackground(Color.WHITE);
        requestTrialMsgLabel.setForeground(SUCCESS_COLOR);
        requestTrialMsgLabel.setFont(new Font("Roboto", Font.PLAIN, 16));
        requestTrialMsgLabel.setVisible(false);
        // Reuses the centring attribute set from the explanation pane.
        doc = requestTrialMsgLabel.getStyledDocument();
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);

        // The download message pane also lives in this section; makeDownloadLicensePanel assigns
        // the same field, so the messages go to whichever pane was assigned last.
        downloadLicenseMsgLabel = new JTextPane();
        downloadLicenseMsgLabel.setBackground(Color.WHITE);
        downloadLicenseMsgLabel.setForeground(SUCCESS_COLOR);
        downloadLicenseMsgLabel.setFont(new Font("Roboto", Font.PLAIN, 16));
        downloadLicenseMsgLabel.setVisible(false);
        doc = downloadLicenseMsgLabel.getStyledDocument();
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);


        GroupLayout groupLayout = new GroupLayout(requestTrialPanel);
        requestTrialPanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(requestTrialTitle)
                                        .addComponent(requestTrialText)
                                        .addComponent(buttonContainer)
                                        .addComponent(requestTrialMsgLabel)
                                        .addComponent(downloadLicenseMsgLabel)
                                )
                        )
        );


        // Fixed gaps of 30, 8, 25, 20 and 10 pixels separate the rows, and a trailing flexible gap
        // up to Short.MAX_VALUE absorbs the extra height of the section.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGap(30)
                                .addComponent(requestTrialTitle)
                                .addGap(8)
                                .addComponent(requestTrialText)
                                .addGap(25)
                                .addComponent(buttonContainer)
                                .addGap(20)
                                .addComponent(requestTrialMsgLabel)
                                .addGap(10)
                                .addComponent(downloadLicenseMsgLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );

        return requestTrialPanel;
    }

    /**
     * Builds a hidden download section (dotted line, title, explanation, download button, message
     * pane) inside a holder panel with a 440 by 280 minimum size.
     */
    private Component makeDownloadLicensePanel() {
        JPanel downloadLicensePanelHolder = new JPanel();
        downloadLicensePanelHolder.setBackground(Color.WHITE);

        downloadLicensePanel = new JPanel();
        downloadLicensePanel.setBackground(Color.WHITE);
        downloadLicensePanel.setLayout(new BoxLayout(downloadLicensePanel, BoxLayout.Y_AXIS));

        Component dottedLine = makeDottedLine();

        JLabel title = new JLabel();
        title.setFont(new Font("Roboto", Font.PLAIN, 16));
        title.setBackground(Color.WHITE);
        title.setText(resource.getString("LicenseUpdater.downloadLicense.title"));

        JTextPane pane = new JTextPane();
        pane.setFont(new Font("Roboto", Font.PLAIN, 14));
        pane.setBackground(Color.WHITE);
        pane.setEditable(false);
        pane.setText(resource.getString("LicenseUpdater.downloadLicense.text"));
        StyledDocument doc = pane.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);

        Container buttonContainer = makeDownloadLicenseButton();

        // Reassigns downloadLicenseMsgLabel, replacing the pane from makeTrialRequestPanel as the
        // target of the download messages.
        downloadLicenseMsgLabel = new JTextPane();
        downloadLicenseMsgLabel.setBackground(Color.WHITE);
        downloadLicenseMsgLabel.setForeground(SUCCESS_COLOR);
        downloadLicenseMsgLabel.setFont(new Font("Roboto", Font.PLAIN, 16));
        downloadLicenseMsgLabel.setVisible(false);
        downloadLicenseMsgLabel.setPreferredSize(new Dimension(200, 40));
        doc = downloadLicenseMsgLabel.getStyledDocument();
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);


        // Set hidden before its layout is installed; the holder keeps its minimum size either way.
        downloadLicensePanel.setVisible(false);

        GroupLayout groupLayout = new GroupLayout(downloadLicensePanel);
        downloadLicensePanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(dottedLine)
                                        .addComponent(title)
                                        .addComponent(pane)
                                        .addComponent(buttonContainer)
                                        .addComponent(downloadLicenseMsgLabel)
                                )
                        )
        );


        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(dottedLine)
                                .addGap(30)
                                .addComponent(title)
                                .addGap(8)
                                .addComponent(pane)
                                .addGap(25)
                                .addComponent(buttonContainer)
                                .addGap(20)
                                .addComponent(downloadLicenseMsgLabel)
                        )
        );


        downloadLicensePanelHolder.add(downloadLicensePanel);
        downloadLicensePanelHolder.setMinimumSize(new Dimension(440, 280));
        return downloadLicensePanelHolder;
    }

    /**
     * Sales section: dotted line, title, and two 240 by 57 buttons separated by fixed gaps.
     */
    private JPanel makeSalesPanel() {

        JPanel salesPanel = new JPanel();
        salesPanel.setBackground(Color.WHITE);

        Component dottedLine = makeDottedLine();
        JLabel title = new JLabel();
        title.setFont(new Font("Roboto", Font.PLAIN, 16));
        title.setBackground(Color.WHITE);
        title.setForeground(Color.BLACK);
        title.setText(resource.getString("LicenseUpdater.purchaseLicense.title"));


        // Assigned here and wired in addLicenseListeners, so this builder must run before that
        // method.
        touchSignStore = new PrimaryButton(resource.getString("LicenseUpdater.touchSignStore.text"));
        contactSales = new SecondaryButton(resource.getString("LicenseUpdater.contactSales.text"));


        GroupLayout groupLayout = new GroupLayout(salesPanel);
        salesPanel.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(dottedLine)
                                        .addComponent(title)
                                        .addComponent(touchSignStore,240,240,240)
                                        .addComponent(contactSales,240,240,240)
                                )
                        )
        );


        // Fixed gaps of 30, 25, 25 and 50 pixels, with both buttons pinned at 57 pixels high.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(dottedLine)
                                .addGap(30)
                                .addComponent(title)
                                .addGap(25)
                                .addComponent(touchSignStore,57,57,57)
                                .addGap(25)
                                .addComponent(contactSales,57,57,57)
                                .addGap(50)
                        )
        );

        salesPanel.setMinimumSize(new Dimension(440,250));
        // Hidden until the host calls showSalesPanel.
        salesPanel.setVisible(false);
        return salesPanel;
    }


    /**
     * Assigns requestTrialButton, which addLicenseListeners wires and disables after use.
     */
    private Container makeRequestTrialButton() {
        requestTrialButton = new PrimaryButton(resource.getString("LicenseUpdater.requestTrialButton.text"));
        requestTrialButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        return requestTrialButton;
    }

    private Container makeDownloadLicenseButton() {
        downloadLicenseButton = new PrimaryButton(resource.getString("LicenseUpdater.downloadLicenseButton.text"));
        downloadLicenseButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        return downloadLicenseButton;
    }


    /**
     * Returns a panel holding the hidden close button; showLicenseCloseButton only toggles the
     * button's visibility.
     */
    private Container makeCloseButton() {
        JPanel closeButtonPanel = new JPanel();
        closeButtonPanel.setBackground(Color.WHITE);
        closeButton = new PrimaryButton(resource.getString("LicenseUpdater.closeButton.text"));
        closeButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        closeButtonPanel.add(closeButton);
        closeButton.setVisible(false);

        return closeButtonPanel;
    }

    /**
     * Verify-email card. The top block holds the title, the address from createUser, the
     * instructions, a resend button and a status label; below it come a waiting text and an
     * animated spinner. Vertical glue spreads the blocks, and a 247-pixel strut holds them up from
     * the card bottom.
     */
    private JPanel makeVerifyEmailPanel() {
        JPanel verifyEmailPanel = new JPanel();
        verifyEmailPanel.setBackground(Color.WHITE);
        verifyEmailPanel.setLayout(new BoxLayout(verifyEmailPanel,BoxLayout.PAGE_AXIS));

        JPanel containerPanel1 = new JPanel();
        containerPanel1.setBackground(Color.WHITE);
        containerPanel1.setBorder(BorderFactory.createEmptyBorder(30,0,30,0));

        JLabel verifyEmailTitle = new JLabel(resource.getString("VerifyEmail.dialogTitle.text"));
        verifyEmailTitle.setBackground(Color.WHITE);
        verifyEmailTitle.setFont(new Font("Roboto", Font.PLAIN, 16));
        verifyEmailTitle.setForeground(Color.BLACK);

        JLabel verifyInstructionTitle = new JLabel(resource.getString("VerifyEmail.instruction.title"));
        verifyInstructionTitle.setBackground((Color.WHITE));
        verifyInstructionTitle.setFont(new Font("Roboto", Font.PLAIN, 14));

        // Text is set by createUser just before CREATE_ACCOUNT is reported.
        verifyEmailAddress = new JLabel();
        verifyEmailAddress.setBackground(Color.WHITE);
        verifyEmailAddress.setFont(new Font("Roboto", Font.PLAIN, 14));
        verifyEmailAddress.setForeground(LABEL_COLOR);

        JTextPane verifyEmailBody = new JTextPane();
        verifyEmailBody.setBackground(Color.WHITE);
        verifyEmailBody.setFont(new Font("Roboto", Font.PLAIN, 14));
        verifyEmailBody.setEditable(false);
        verifyEmailBody.setText(resource.getString("VerifyEmail.instruction.text"));
        StyledDocument doc = verifyEmailBody.getStyledDocument();
        SimpleAttributeSet simpleAttributeSet = new SimpleAttributeSet();
        StyleConstants.setAlignment(simpleAttributeSet, StyleConstants.ALIGN_CENTER);
        doc.setParagraphAttributes(0, doc.getLength(), simpleAttributeSet, false);

        // Resend reports RESEND_VERIFY; the host answers with showEmailVerificationResendSuccess
        // or showTooQuickErrorMsg on the label below.
        verifyResendButton = new SecondaryButton(resource.getString("VerifyEmail.resend.text"));
        verifyResendButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnStatus = RESEND_VERIFY;
                notifyObservers(returnStatus);
            }
        });


        JPanel buttonPanel = new JPanel();
        buttonPanel.setBackground(Color.WHITE);
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        // Shared status label, hidden initially, centred between glue in buttonPanel.
        verifyMsgLabel = new JLabel(resource.getString("VerifyEmail.resendSuccess.text"));
        verifyMsgLabel.setBackground(Color.WHITE);
        verifyMsgLabel.setFont(new Font("Roboto", Font.PLAIN, 14));
        verifyMsgLabel.setForeground(SUCCESS_COLOR);
        verifyMsgLabel.setVisible(false);

        buttonPanel.add(Box.createHorizontalGlue());
        buttonPanel.add(verifyMsgLabel);
        buttonPanel.add(Box.createHorizontalGlue());

        GroupLayout groupLayout = new GroupLayout(containerPanel1);
        containerPanel1.setLayout(groupLayout);

        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(verifyEmailTitle)
                                        .addComponent(verifyInstructionTitle)
                                        .addComponent(verifyEmailAddress)
                                        .addComponent(verifyEmailBody)
                                        .addComponent(verifyResendButton)
                                        .addComponent(buttonPanel)
                                )
                        )
        );


        // Gaps of 8, 8, 12 and 8 pixels; the address sits directly under its caption with no gap.
        groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(groupLayout.createSequentialGroup()
                                .addComponent(verifyEmailTitle)
                                .addGap(8)
                                .addComponent(verifyInstructionTitle)
                                .addComponent(verifyEmailAddress)
                                .addGap(8)
                                .addComponent(verifyEmailBody)
                                .addGap(12)
                                .addComponent(verifyResendButton)
                                .addGap(8)
                                .addComponent(buttonPanel)
                        )
        );

        JPanel containerPanel2 = new JPanel();
        containerPanel2.setBackground(Color.WHITE);
        containerPanel2.setLayout(new BoxLayout(containerPanel2, BoxLayout.X_AXIS));

        JPanel waitingPanel = new JPanel();
        waitingPanel.setBackground(Color.WHITE);
        waitingPanel.setLayout(new BoxLayout(waitingPanel, BoxLayout.X_AXIS));

        // Centred waiting text, placed between glue in its own row.
        JLabel label = new JLabel(resource.getString("VerifyEmail.waiting.text"));
        label.setBackground(Color.WHITE);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setForeground(new Color(31,74,35));
        label.setFont(new Font("Roboto", Font.PLAIN, 14));
        waitingPanel.add(Box.createHorizontalGlue());
        waitingPanel.add(label );
        waitingPanel.add(Box.createHorizontalGlue());


        // A JLabel with an ImageIcon from an animated GIF plays the animation by itself, so no
        // timer is needed.
        Image image = new ImageIcon(Resources.class.getResource("Spinner_Animation.min.gif")).getImage();

        verifySpinner = new JLabel();
        verifySpinner.setBackground(Color.WHITE);
        verifySpinner.setIcon(new ImageIcon(image));

        // Back returns to the sign-in card through showSignIn.
        verifyBackButton = new PrimaryButton(resource.getString("VerifyEmail.back.text"));
        verifyBackButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showSignIn();
            }
        });

        containerPanel2.add(Box.createHorizontalGlue());
        containerPanel2.add(verifySpinner);
        containerPanel2.add(Box.createHorizontalGlue());

        verifyEmailPanel.add(Box.createVerticalGlue());
        verifyEmailPanel.add(containerPanel1);
        verifyEmailPanel.add(Box.createVerticalGlue());
        verifyEmailPanel.add(waitingPanel);
        verifyEmailPanel.add(Box.createVerticalGlue());
        verifyEmailPanel.add(containerPanel2);
        // The 247-pixel strut holds the content above the bottom part of the card.
        verifyEmailPanel.add(Box.createVerticalStrut(247));
        return verifyEmailPanel;
    }

    /**
     * Combo renderer that shows a caption while nothing is selected; the single label instance is
     * reused for every cell.
     */
    private class CustomComboBoxRenderer extends JLabel implements ListCellRenderer {

        /**
         * Caption shown in the closed combo when the selection is empty.
         */
        private String _title;

        public CustomComboBoxRenderer(String title) {
            _title = title;
        }

        /**
         * index -1 with a null value is the closed combo showing no selection, so the caption
         * appears there; other cases show value.toString(), the OrgItem text. Returns the same
         * label on every call.
         */
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // show the title while nothing is selected
            if (index == -1 && value == null)
                setText(_title);

            else
                setText(value.toString());
            return this;
        }
    }

}

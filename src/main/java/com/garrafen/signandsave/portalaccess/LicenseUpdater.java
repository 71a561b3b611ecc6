package com.garrafen.signandsave.portalaccess;

import com.garrafen.signandsave.JTextFieldHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.apache.commons.validator.routines.EmailValidator;

/**
 * A Sign &amp; Save sign-on dialog for downloading a license
 */
public class LicenseUpdater extends JDialog {
  // resource bundle
  private ResourceBundle resource;
  // window and form components
  private JTextField emailTextField;
  private JPasswordField passwordTextField;
  private JPanel loginPanel;
  private JButton loginButton;
  private JLabel emailAddressLabel;
  private JLabel passwordLabel;
  private JPanel errorPanel;
  private JTextPane errorPane;
  private JButton downloadLicenseButton;
  private JLabel downloadStatusMsg;
  private JButton closeButton;

  // response values
  private boolean emailFieldEmpty = true;
  private boolean passwordFieldEmpty = true;
  private boolean fieldsFilledIn = false;
  /**
   * These status codes are stored in returnStatus and passed to observers. returnStatus keeps the
   * last action, and nothing here resets it to NOACTION.
   */
  public static final int NOACTION = 0;
  public static final int SIGNIN = 1;
  public static final int CANCEL = 2;
  public static final int DOWNLOAD_LICENSE = 7;

  private int returnStatus = NOACTION;

  // constant local definitions
  private static final Color HEADER_GREEN = new Color(23, 74, 25);
  private static final Color LABEL_COLOR = new Color(35, 109, 167);
  private static final Color SUCCESS_COLOR = new Color(40, 149, 76);
  private static final Color ERROR_COLOR = new Color(185, 32, 37);
  private static final int PREFERRED_WIDTH = 420;

  public interface Observer {
    void update(int returnStatus);
  }

  private final List<Observer> observers = new ArrayList<>();

  /**
   * Observers are called synchronously in the order added. Adding the same observer twice means it
   * is notified twice.
   */
  public void addObserver(Observer observer) {
    observers.add(observer);
  }

  private void notifyObservers(int returnStatus) {
    observers.forEach(observer -> observer.update(returnStatus));
  }

  // Email validator
  EmailValidator emailValidator = EmailValidator.getInstance();

  /**
   * Constructor
   *
   * @param owner the parent frame; this dialog is cancelled when it closes.
   */
  public LicenseUpdater(JFrame owner) {
    super(owner);

    resource = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");
    setTitle(resource.getString("LicenseUpdater.updaterTitle.text"));
    // Closing hides rather than disposes, so the dialog can be shown again. The window listener
    // below still reports CANCEL.
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    setResizable(true); // Some languages need more space than others.
    getContentPane();

    // makeDialog must run first, because it creates every component the following lines and
    // listeners use.
    loginPanel = makeDialog();
    add(loginPanel);
    // Start in the placeholder state: echo off so the placeholder word is readable, gray text, and
    // both action buttons disabled.
    passwordTextField.setEchoChar((char) 0);
    passwordTextField.setForeground(Color.GRAY);
    loginButton.setEnabled(false);
    emailTextField.setForeground(Color.GRAY);
    downloadLicenseButton.setEnabled(false);

    pack();
    setLocationRelativeTo(owner);

    // make sure this dialog closes if the parent closes
    owner.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        setVisible(false);
        returnStatus = CANCEL;
        notifyObservers(returnStatus);
        super.windowClosing(e);
      }
    });

    // set up email address field
    JTextFieldHelper.SetupFocusListener(emailTextField, emailAddressLabel, resource.getString("LicenseUpdater.emailAddress.text"));
    emailTextField.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        char keyChar = e.getKeyChar();

        // if user hits 'Enter' move to next field or try to sign in
        if (keyChar == KeyEvent.VK_ENTER) {
          if (!emailFieldEmpty) {
            if (passwordFieldEmpty) {
              passwordTextField.requestFocus();
            } else {
              // we have valid values based on listeners so attempt SignIn
              if (fieldsFilledIn) {
                signIn();
              }
            }
          }
          // Enter stops here after handling. With the email empty nothing happens, and sign-in
          // needs a valid address, not just a non-empty one.
          e.consume();
        } else {
          // Enter never reaches popLabel, so it cannot clear the placeholder. The flag is assigned
          // only after popLabel returns, so the document events fired by its setText still see the
          // old value.
          emailFieldEmpty = popLabel(keyChar, emailFieldEmpty, emailTextField, emailAddressLabel, resource.getString("LicenseUpdater.emailAddress.text"));
        }
        super.keyTyped(e);
      }
    });
    // when user enters configuration but doesn't leave focus this will enable signOn
    emailTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        update(e);
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        update(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        update(e);
      }

      private void update(DocumentEvent e) {
        // This uses the emptiness flag rather than the content, because the placeholder text is
        // also content. For the first password character, keyTyped has already cleared the flag
        // before this insert event arrives, so Login enables at once.
        fieldsFilledIn = !passwordFieldEmpty && isValidEmailAddress(emailTextField.getText());
        loginButton.setEnabled(fieldsFilledIn);
      }
    });

    // set up password field

    JTextFieldHelper.SetupFocusListener(passwordTextField, passwordLabel, resource.getString("LicenseUpdater.password.text"));
    passwordTextField.addKeyListener(new KeyAdapter() {
      public void keyTyped(KeyEvent e) {
        char keyChar = e.getKeyChar();

        // if user hits 'Enter' move to next field or try to sign in
        if (keyChar == KeyEvent.VK_ENTER) {
          if (!passwordFieldEmpty) {
            if (emailFieldEmpty) {
              emailTextField.requestFocus();
            } else {
              // we have valid values based on listeners so attempt SignIn
              if (fieldsFilledIn) {
                signIn();
              }
            }
          }
          // This mirrors the email field: focus moves back to an empty email field; otherwise
          // sign-in happens only when fieldsFilledIn holds.
          e.consume();
        } else {
          passwordFieldEmpty = popLabel(keyChar, passwordFieldEmpty, passwordTextField, passwordLabel, resource.getString("LicenseUpdater.password.text"));
        }
        super.keyTyped(e);
      }
    });
    // when user enters configuration but doesn't leave focus this will enable signOn
    passwordTextField.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        update(e);
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        update(e);
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
        update(e);
      }

      private void update(DocumentEvent e) {
        // This is the same rule as the email field's listener, so an edit in either field
        // re-evaluates both conditions.
        fieldsFilledIn = !passwordFieldEmpty && isValidEmailAddress(emailTextField.getText());
        loginButton.setEnabled(fieldsFilledIn);
      }
    });

    loginButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        signIn();
      }
    });

    // requests the license download
    downloadLicenseButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        // No download happens here; this only records and reports DOWNLOAD_LICENSE.
        returnStatus = DOWNLOAD_LICENSE;
        notifyObservers(returnStatus);
      }
    });

    // Close only reports CANCEL; it does not hide the dialog itself.
    closeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        returnStatus = CANCEL;
        notifyObservers(returnStatus);
      }
    });

    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent event) {
        returnStatus = CANCEL;
        notifyObservers(returnStatus);
        super.windowClosed(event);
      }
    });
  }

  /**
   * This only records and reports SIGNIN; no credentials are checked here.
   */
  private void signIn() {
    returnStatus = SIGNIN;
    notifyObservers(returnStatus);
  }

  /**
   * Nothing in this class disables the download button again once this runs.
   */
  public void authenticated() {
    downloadLicenseButton.setEnabled(true);
    showLoginSuccessMsg();
  }

  /**
   * Checks for a standard email address
   *
   * @param emailAddress the text to check
   * @return True, if a valid email address (from Apache Commons EmailValidator)
   */
  private boolean isValidEmailAddress(String emailAddress) {
    return emailValidator.isValid(emailAddress);
  }

  /**
   * Sets the email address for logging in to Portal
   *
   * @param email String containing the email address
   */
  public void setEmailAddress(String email) {
    // Anything the validator rejects becomes an empty string, which leaves the field in its empty
    // state.
    if (!emailValidator.isValid(email)) email = "";
    emailTextField.setText(email);
    if (email.isEmpty()) {
      // user needs to fill in
      emailFieldEmpty = true;
      emailTextField.setForeground(Color.GRAY);
      // A single space rather than empty text keeps the label's height, so the layout does not
      // jump when the label text appears.
      emailAddressLabel.setText(" ");
    } else {
      // user can change but may not have to
      emailFieldEmpty = false;
      emailTextField.setForeground(Color.BLACK);
      emailAddressLabel.setText(resource.getString("LicenseUpdater.emailAddress.text"));
    }
  }

  /**
   * Gets the email address for logging in to Portal from the textfield
   *
   * @return String containing the email address
   */
  public String getEmailAddress() {
    // This returns the placeholder text if the user has not typed an address.
    return emailTextField.getText();
  }

  /**
   * Get the Portal password
   *
   * @return password characters
   */
  public char[] getPassword() {
    // While the placeholder is shown, this returns the placeholder characters. Pass the array to
    // clearPassword when done with it.
    return passwordTextField.getPassword();
  }

  /**
   * Overwrites the password with 0's
   *
   * @param passwd character array to overwrite
   */
  public static void clearPassword(char[] passwd) {
    // This fills with the character '0', not the null character, and keeps the length. A null
    // array throws.
    Arrays.fill(passwd, '0');
  }

  /**
   * Returns response code
   *
   * @return NOACTION, SIGNIN, CANCEL or DOWNLOAD_LICENSE
   */
  public int getReturnStatus() {
    return returnStatus;
  }

  /**
   * Shows a login success message.
   */
  public void showLoginSuccessMsg() {
    // The resource is used as a format pattern even with no arguments, so a literal percent sign
    // in it must be written as %%.
    String msg = String.format(resource.getString("LicenseUpdater.LoginSuccess.text"));
    errorPane.setForeground(SUCCESS_COLOR);
    errorPane.setText(msg);
    errorPane.setVisible(true);
  }

  /**
   * Shows an error msg in the window based on authentication failure
   */
  public void showLoginFailedErrorMsg() {
    String msg = String.format(resource.getString("LicenseUpdater.AuthenticationError.text"));
    errorPane.setForeground(ERROR_COLOR);
    errorPane.setText(msg);
    errorPane.setVisible(true);
    pack();  // turns on error pane and resizes
  }

  /**
   * Shows an error msg in the window when there is no organization
   */
  public void showNoOrgErrorMsg() {
    String msg = String.format(resource.getString("LicenseUpdater.NoOrgError.text"));
    errorPane.setForeground(ERROR_COLOR);
    errorPane.setText(msg);
    errorPane.setVisible(true);
    pack();  // turns on error pane and resizes
  }

  /**
   * Shows an error msg in the window when the email address is unverified
   */
  public void showEmailVerificationErrorMsg() {
    // The resource pattern receives the current email address as its only argument.
    String msg = String.format(resource.getString("LicenseUpdater.UnverifiedError.text"), getEmailAddress());
    errorPane.setForeground(ERROR_COLOR);
    errorPane.setText(msg);
    errorPane.setVisible(true);
    pack();  // turns on error pane and resizes
  }

  public void hideErrorMsg() {
    errorPanel.setVisible(false);
    // pack shrinks the dialog to the content that is still visible.
    pack();
  }

  /**
   * Shows a success message in the window based on license download success
   */
  public void showLicenseDownloadSuccessMsg() {
    downloadStatusMsg.setForeground(SUCCESS_COLOR);
    downloadStatusMsg.setText(resource.getString("LicenseUpdater.LicenseDownloadSuccess.text"));
    downloadStatusMsg.setVisible(true);
  }

  /**
   * Shows an error msg in the window based on license download failure
   */
  public void showLicenseDownloadErrorMsg() {
    downloadStatusMsg.setForeground(ERROR_COLOR);
    downloadStatusMsg.setText(resource.getString("LicenseUpdater.LicenseDownloadFailed.text"));
    downloadStatusMsg.setVisible(true);
  }

  /**
   * Shows an error msg in the window based on no write access
   */
  public void showLicenseWriteErrorMsg() {
    downloadStatusMsg.setForeground(ERROR_COLOR);
    downloadStatusMsg.setText(resource.getString("LicenseUpdater.nowritablelicensepath.text"));
    downloadStatusMsg.setVisible(true);
  }

  /**
   * Creates the contents of the 'login' dialog
   */
  private JPanel makeDialog() {
    final JPanel dialog = new JPanel();
    dialog.setLayout(new BoxLayout(dialog, BoxLayout.Y_AXIS));
    dialog.setBackground(Color.WHITE);

    dialog.add(makeHeading());

    dialog.add(Box.createVerticalStrut(30));
    dialog.add(makeInstructions());

    // form fields
    dialog.add(Box.createVerticalStrut(15));
    dialog.add(makeFields());

    //login button and errors, if any
    dialog.add(Box.createVerticalStrut(15));
    dialog.add(makeLoginButtons());

    dialog.add(Box.createVerticalStrut(6));
    dialog.add(makeErrorPanel());

    dialog.add(Box.createVerticalStrut(6));
    dialog.add(makeLicenseButtons());

    dialog.add(Box.createVerticalStrut(8));
    dialog.add(makeDownloadStatusMsg());

    // and close button
    dialog.add(Box.createVerticalStrut(25));
    dialog.add(makeCloseButton());

    dialog.add(Box.createVerticalStrut(30));
    return dialog;
  }

  /**
   * Creates a heading at the top of the Updater
   */
  private Component makeHeading() {
    JPanel headingPanel = new JPanel();
    headingPanel.setLayout(new BoxLayout(headingPanel, BoxLayout.X_AXIS));
    headingPanel.setBackground(HEADER_GREEN);

    JLabel headingLabel = new JLabel(resource.getString("LicenseUpdater.updaterHeading.text"));
    headingLabel.setAlignmentX(CENTER_ALIGNMENT);
    headingLabel.setForeground(Color.WHITE);
    headingLabel.setFont(new Font("Roboto", Font.BOLD, 21));

    Box vbox = Box.createVerticalBox();
    vbox.add(Box.createVerticalGlue());
    vbox.add(headingLabel);
    vbox.add(Box.createVerticalGlue());

    // Glue on every side centers the heading inside its fixed-height bar.
    headingPanel.add(Box.createHorizontalGlue());
    headingPanel.add(vbox);
    headingPanel.add(Box.createHorizontalGlue());

    headingPanel.setPreferredSize(new Dimension(PREFERRED_WIDTH, 60));

    return headingPanel;
  }

  /**
   * Sets up the visual decorations for form fields
   */
  private void setFieldDecorations(boolean fieldEmpty, JTextField field, JLabel label, String defaultText) {
    boolean isPassword = field instanceof JPasswordField;
    field.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.BLACK));
    // An empty field shows its own name as gray placeholder text, with the caret at the start and
    // a blank label. A filled field moves the name up into the label.
    if (fieldEmpty) {
      field.setText(defaultText);
      field.setForeground(Color.GRAY);
      field.setCaretPosition(0);
      label.setText(" ");
      if (isPassword) {
        JPasswordField pwField = (JPasswordField) field;
        pwField.setEchoChar((char) 0);
      }
    } else {
      field.setForeground(Color.BLACK);
      label.setText(defaultText);
      if (isPassword) {
        JPasswordField pwField = (JPasswordField) field;
        // A non-zero echo character masks the typed password, whereas zero shows the placeholder
        // as plain text.
        pwField.setEchoChar((char) 0x2022);
      }
    }
  }

  /**
   * Decorates a label
   *
   * @param keyChar       last character typed
   * @param fieldIsEmpty  input field has no valid text
   * @param field         input field
   * @param label         associated label for the input field
   * @param defaultString to set as label text
   * @return fieldIsEmpty value based on current state
   */
  private boolean popLabel(int keyChar, boolean fieldIsEmpty, JTextField field, JLabel label, String defaultString) {
    // defaultString is the input field text value
    // fieldIsEmpty is true before changes start

    boolean emptyField = fieldIsEmpty;
    boolean matchesDefault;

    if (field instanceof JPasswordField) {
      JPasswordField passwordField = (JPasswordField) field;
      matchesDefault = passwordField.getPassword().length == 0;
    } else {
      matchesDefault = field.getText().isEmpty();
    }

    // if where they've typed and there is already text in the field, leave the label up
    // if no text, lower the label
    if (emptyField) {
      // While the placeholder is shown, Backspace restores the full placeholder text. Any other
      // key clears the field, so the typed character lands in an empty field; Swing inserts it
      // only after key listeners run.
      if (keyChar == KeyEvent.VK_BACK_SPACE) {
        // ignore backspace
        field.setText(defaultString);
      } else {
        emptyField = false;
        field.setText("");
        // fall through and let the update replay the character
      }
    } else {
      // Once typing has started, the field counts as empty again only when its content is gone,
      // such as after the last character is deleted. The password is checked by length because its
      // text is not read as a String.
      if (matchesDefault) {
        emptyField = true;
      }
    }
    setFieldDecorations(emptyField, field, label, defaultString);
    return emptyField;
  }

  /**
   * Makes the email address and password fields
   */
  private Container makeFields() {
    JPanel fields = new JPanel();
    fields.setBackground(Color.WHITE);
    fields.setLayout(new BoxLayout(fields, BoxLayout.Y_AXIS));
    fields.setBorder(BorderFactory.createEmptyBorder(0, 50, 0, 50));

    fields.add(makeEmailAddressLabel());
    fields.add(makeTextFieldEmailAddress());
    setFieldDecorations(emailFieldEmpty, emailTextField, emailAddressLabel, resource.getString("LicenseUpdater.emailAddress.text"));

    // gap before password
    fields.add(Box.createVerticalStrut(8));

    fields.add(makePasswordLabel());
    fields.add(makeTextFieldPassword());
    setFieldDecorations(passwordFieldEmpty, passwordTextField, passwordLabel, resource.getString("LicenseUpdater.password.text"));

    return fields;
  }

  /**
   * Provides instructions how to login and download the license.
   */
  private Container makeInstructions() {
    JPanel instructionsPanel = new JPanel();
    instructionsPanel.setBackground(Color.WHITE);
    instructionsPanel.setLayout(new BoxLayout(instructionsPanel, BoxLayout.Y_AXIS));

    JLabel instructionsTitle = new JLabel(resource.getString("LicenseUpdater.updaterInstructions.title"));
    instructionsTitle.setFont(new Font("Roboto", Font.PLAIN, 16));
    instructionsTitle.setBackground(Color.WHITE);
    instructionsTitle.setForeground(Color.BLACK);

    JLabel instructionsText = new JLabel(resource.getString("LicenseUpdater.updaterInstructions.text"));
    instructionsTitle.setHorizontalAlignment(SwingConstants.CENTER);
    instructionsText.setFont(new Font("Roboto", Font.PLAIN, 14));
    instructionsText.setBackground(Color.WHITE);
    instructionsText.setHorizontalAlignment(SwingConstants.CENTER);

    JPanel instructionsTitlePanel = new JPanel();
    instructionsTitlePanel.setLayout(new BoxLayout(instructionsTitlePanel, BoxLayout.X_AXIS));
    instructionsTitlePanel.setBackground(Color.WHITE);
    instructionsTitlePanel.add(Box.createHorizontalGlue());
    instructionsTitlePanel.add(instructionsTitle);
    instructionsTitlePanel.add(Box.createHorizontalGlue());

    JPanel instructionsTextPanel = new JPanel();
    instructionsTextPanel.setLayout(new BoxLayout(instructionsTextPanel, BoxLayout.X_AXIS));
    instructionsTextPanel.setBackground(Color.WHITE);
    instructionsTextPanel.add(Box.createHorizontalGlue());
    instructionsTextPanel.add(instructionsText);
    instructionsTextPanel.add(Box.createHorizontalGlue());

    instructionsPanel.add(instructionsTitlePanel);
    instructionsPanel.add(Box.createVerticalStrut(8));
    instructionsPanel.add(instructionsTextPanel);

    return instructionsPanel;
  }

  private Container makeEmailAddressLabel() {
    emailAddressLabel = new JLabel(resource.getString("LicenseUpdater.emailAddress.text"));
    emailAddressLabel.setAlignmentX(CENTER_ALIGNMENT);
    emailAddressLabel.setForeground(LABEL_COLOR);
    emailAddressLabel.setFont(new Font("Roboto", Font.PLAIN, 10));
    JPanel center = new JPanel(new BorderLayout());
    center.add(emailAddressLabel, BorderLayout.WEST);
    center.setBackground(Color.WHITE);
    return center;
  }

  private Component makeTextFieldEmailAddress() {
    emailTextField = new JTextField("");
    // The height is capped at the preferred height so BoxLayout stretches the field only
    // horizontally.
    emailTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, emailTextField.getPreferredSize().height));
    emailTextField.setForeground(Color.GRAY);
    emailTextField.setFont(new Font("Roboto", Font.PLAIN, 16));
    emailTextField.setAlignmentX(CENTER_ALIGNMENT);
    emailTextField.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
    emailTextField.setCaretPosition(0);
    // The flag starts true because setFieldDecorations then puts the placeholder into the field.
    emailFieldEmpty = true;
    return emailTextField;
  }

  private Container makePasswordLabel() {
    passwordLabel = new JLabel(resource.getString("LicenseUpdater.password.text"));
    passwordLabel.setAlignmentX(CENTER_ALIGNMENT);
    passwordLabel.setForeground(LABEL_COLOR);
    passwordLabel.setFont(new Font("Roboto", Font.PLAIN, 10));
    JPanel center = new JPanel(new BorderLayout());
    center.add(passwordLabel, BorderLayout.WEST);
    center.setBackground(Color.WHITE);
    return center;
  }

  private Component makeTextFieldPassword() {
    passwordTextField = new JPasswordField("");
    // The height comes from the email field so both rows match. The email field must therefore be
    // created first, as makeFields does.
    passwordTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, emailTextField.getPreferredSize().height));
    passwordTextField.setForeground(Color.GRAY);
    passwordTextField.setFont(new Font("Roboto", Font.PLAIN, 16));
    passwordTextField.setAlignmentX(CENTER_ALIGNMENT);
    passwordTextField.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
    passwordTextField.setCaretPosition(0);
    passwordFieldEmpty = true;
    return passwordTextField;
  }

  /**
   * Creates an error message area but does not display it
   *
   * @return contents of the error message area
   */
  private Component makeErrorPanel() {
    errorPanel = new JPanel(new BorderLayout());
    errorPanel.setBackground(Color.WHITE);
    errorPane = new JTextPane();
    errorPane.setPreferredSize(new Dimension(PREFERRED_WIDTH, 40));
    errorPane.setForeground(Color.RED);
    errorPane.setEditable(false);
    // The pane is created hidden; the show methods make it visible and most of them call pack.
    errorPane.setVisible(false);
    errorPane.setFont(new Font("Roboto", Font.PLAIN, 16));

    StyledDocument doc = errorPane.getStyledDocument();
    SimpleAttributeSet center = new SimpleAttributeSet();
    StyleConstants.setAlignment(center, StyleConstants.ALIGN_CENTER);
    // This centers the text of the pane's single paragraph.
    doc.setParagraphAttributes(0, doc.getLength(), center, false);

    errorPanel.add(errorPane, BorderLayout.NORTH);
    errorPanel.setPreferredSize(new Dimension(300, 40));
    Map<TextAttribute, Integer> fontAttributes = new HashMap<>();
    fontAttributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    return errorPanel;
  }

  private Container makeLoginButtons() {
    JPanel loginButtons = new JPanel();
    loginButtons.setBackground(Color.WHITE);
    loginButtons.setLayout(new BoxLayout(loginButtons, BoxLayout.X_AXIS));
    loginButtons.setPreferredSize(new Dimension(300, 36));

    loginButtons.add(Box.createHorizontalGlue());
    loginButtons.add(makeLoginButton());
    loginButtons.add(Box.createHorizontalGlue());

    return loginButtons;
  }

  private Container makeLicenseButtons() {
    JPanel licenseButtons = new JPanel();
    licenseButtons.setLayout(new BoxLayout(licenseButtons, BoxLayout.X_AXIS));
    licenseButtons.setPreferredSize(new Dimension(300, 36));
    licenseButtons.setBackground(Color.WHITE);
    licenseButtons.add(Box.createHorizontalGlue());
    licenseButtons.add(makeDownloadLicenseButton());
    licenseButtons.add(Box.createHorizontalGlue());
    return licenseButtons;
  }

  private Container makeDownloadStatusMsg() {
    JPanel downloadStatusMsgContainer = new JPanel();
    downloadStatusMsgContainer.setLayout(new BoxLayout(downloadStatusMsgContainer, BoxLayout.X_AXIS));
    downloadStatusMsgContainer.setBackground(Color.WHITE);
    downloadStatusMsgContainer.setPreferredSize(new Dimension(300, 40));

    downloadStatusMsg = new JLabel();
    downloadStatusMsg.setBackground(Color.WHITE);
    downloadStatusMsg.setVisible(false);
    downloadStatusMsg.setHorizontalAlignment(SwingConstants.CENTER);
    downloadStatusMsg.setFont(new Font("Roboto", Font.PLAIN, 16));

    downloadStatusMsgContainer.add(Box.createHorizontalGlue());
    downloadStatusMsgContainer.add(downloadStatusMsg);
    downloadStatusMsgContainer.add(Box.createHorizontalGlue());
    return downloadStatusMsgContainer;
  }

  private Container makeLoginButton() {
    loginButton = new PrimaryButton(resource.getString("LicenseUpdater.loginButton.text"));
    loginButton.setMaximumSize(new Dimension(200, 38));
    return loginButton;
  }

  private Container makeDownloadLicenseButton() {
    downloadLicenseButton = new PrimaryButton(resource.getString("LicenseUpdater.downloadLicenseButton.text"));
    downloadLicenseButton.setMaximumSize(new Dimension(200, 38));
    return downloadLicenseButton;
  }

  private Container makeCloseButton() {
    //Produces the close button
    final JPanel cancelPanel = new JPanel();
    cancelPanel.setBackground(Color.WHITE);

    closeButton = new SecondaryButton(resource.getString("LicenseUpdater.closeButton.text"));
    cancelPanel.add(closeButton);
    return cancelPanel;
  }
}

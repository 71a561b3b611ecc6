/*
 * Runs the online account workflow behind three dialogs: sign-in, account and organization
 * creation, trial requests, license download, password reset and proxy setup. The constructor
 * builds each dialog and registers an observer lambda that switches on the action code the dialog
 * reports. Each action calls a private helper that wraps a WebService call, logs any exception and
 * turns the failure into false or null. The session field holds the latest sign-in result and is
 * shared by all three observers and the later actions. One Timer runs both the email-verification
 * polling and the timed hiding of the resend message, and close() cancels it.
 */
package com.garrafen.signandsave;

import com.garrafen.licenses.LicenseManager;
import com.garrafen.signandsave.portalaccess.AssignedOrganization;
import com.garrafen.signandsave.portalaccess.LicenseUpdater;
import com.garrafen.signandsave.portalaccess.OrgItem;
import com.garrafen.signandsave.portalaccess.ProxyAuthenticator;
import com.garrafen.signandsave.portalaccess.ProxySettingsDialog;
import com.garrafen.signandsave.portalaccess.RequestTouchSignDialog;
import com.garrafen.signandsave.portalaccess.ServiceErrorException;
import com.garrafen.signandsave.portalaccess.Session;

import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OnlineSettings{

	private static final Logger LOGGER = Logger.getLogger(OnlineSettings.class.getName());
	
	private RequestTouchSignDialog requestTouchSignDialog = null;
	private ProxySettingsDialog proxySettingsDialog = null;
	private LicenseUpdater licenseUpdater = null;

	private final String windowName;
	private final JFrame windowOwner;
	/**
	 * Result of the most recent sign-in attempt, overwritten on every attempt and possibly null.
	 * Organization creation, trial requests and license download all pass it on.
	 */
	private Session session;
	private SignAndSaveManager mgr;
	
	/**
	 * Single background timer shared by the verification poll and the resend-message task. Once
	 * close() cancels it, the Timer rejects new tasks, so this instance cannot schedule either
	 * again.
	 */
	private Timer timer;
	/**
	 * Kept so a new poll can cancel the previous one, and so the poll can cancel itself once the
	 * address is verified.
	 */
	private TimerTask checkVerification;
	/**
	 * Kept so a new resend message can cancel a pending hide that would otherwise remove it early.
	 */
	private TimerTask showResentMsg;
	
	public OnlineSettings(JFrame windowOwner, SignAndSaveManager mgr) {
		
		this.windowOwner = windowOwner;
		this.mgr = mgr;
		
		final ResourceBundle bundle = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");
		
		// The look and feel is set before any dialog is constructed, because Swing components take
		// their UI delegates from UIManager when they are created.
		setCrossPlatformLAF();
		
		timer = new Timer();
		
		this.windowName = bundle.getString("LicenseUpdater.dialogTitle.text");
		
		requestTouchSignDialog = new RequestTouchSignDialog(this.windowOwner, windowName);
		
		//what shall we do when the user touches a key?
		requestTouchSignDialog.addObserver(action -> {
				
				switch (action) {
				case RequestTouchSignDialog.OK:
					// Sign-in counts as successful only when a session came back and it reports
					// authenticated. signIn returns null on any caught failure.
					session = signIn(requestTouchSignDialog.getEmailAddress(), requestTouchSignDialog.getPassword());
					if (session != null && session.getData().isAuthenticated()) {
						requestTouchSignDialog.authenticated();
						
						//now to populate the organizations dropdown
						if (!session.getData().getAssignedOrgs().isEmpty()) {
							List<OrgItem> list = new ArrayList<OrgItem>();
							for (AssignedOrganization organization : session.getData().getAssignedOrgs()) {
								list.add(new OrgItem(organization.getId(), organization.getName()));
							}
							// Sorting uses OrgItem's natural ordering, so the dropdown order does
							// not depend on the order the server returns.
							Collections.sort(list);
							requestTouchSignDialog.popOrgs(list);
						}
						else {
							requestTouchSignDialog.showCreateOrg();
						}
					}
					else {
						requestTouchSignDialog.showLoginFailedErrorMsg();
					}
					break;
				case RequestTouchSignDialog.CANCEL:
					close();
					break;
					
				case RequestTouchSignDialog.RESEND_VERIFY:
					
					//user touches the resend verification hyperlink
					resendVerification(requestTouchSignDialog.getNewUserEmailAddress());
					
					break;
					
				case RequestTouchSignDialog.CREATE_ORG:
					
					String newOrganizationName = requestTouchSignDialog.getNewOrganizationName();
					
					// Uses whatever session is current, which may come from the OK sign-in or from
					// the automatic sign-in after email verification.
					if (newOrg(session,newOrganizationName)) {
						
						String emailAddress = requestTouchSignDialog.getEmailAddress();
						char[] password = requestTouchSignDialog.getPassword();
						//if user hasn't authenticated, then account
						//was just created, so use new user info
						if (requestTouchSignDialog.isPasswordEmpty()) {
							emailAddress = requestTouchSignDialog.getNewUserEmailAddress();
							password = requestTouchSignDialog.getNewUserPassword();
						}
						
						// Signs in again so the new session's assigned organizations include the
						// one just created.
						session = signIn(emailAddress, password);
						
						if (session != null) {

							List<OrgItem> list = new ArrayList<OrgItem>();
							for (AssignedOrganization organization : session.getData().getAssignedOrgs()) {
								list.add(new OrgItem(organization.getId(), organization.getName()));
							}
							
							Collections.sort(list);
							
							requestTouchSignDialog.popOrgs(list);
						}
						else {
							requestTouchSignDialog.showSignIn();
							requestTouchSignDialog.showLoginFailedErrorMsg();
						}
						
					}
					else {
						requestTouchSignDialog.showCreateOrgErrorMsg();
					}
					
					break;
					
				case RequestTouchSignDialog.PROXY_SETTINGS:
					proxy();
					// Opens the proxy dialog, then hides this dialog and cancels the shared timer.
					close();
					break;
				case RequestTouchSignDialog.REQUEST_TRIAL:
					
					if (session == null)
						session = signIn(requestTouchSignDialog.getEmailAddress(), requestTouchSignDialog.getPassword());
					
					int selectedIndex = -1;
					
					//learn which org the user has selected
					
					int id;
					
					// With exactly one organization its id is used directly and the dropdown is
					// not consulted.
					if (session.getData().getAssignedOrgs().size() == 1)
						id = session.getData().getAssignedOrgs().get(0).getId();
					else
						id = requestTouchSignDialog.getOrg();
					
					// The license is downloaded whether or not the trial request succeeds. The
					// days remaining in the downloaded license then choose the message: more than
					// 0 after a refused request means a trial is still running, and 0 or less
					// means it has expired, so the sales panel is shown.
					if (requestTrial(session, id)) {
						downloadLicense(session);
						requestTouchSignDialog.showTouchSignTrialSuccessMsg(LicenseUtility.getInstance().getLicenseDaysRemaining(1));
						requestTouchSignDialog.showLicenseCloseButton();
					}
					else {
						downloadLicense(session);
						
						int DaysRemaining = LicenseUtility.getInstance().getLicenseDaysRemaining(1);
						
						if (DaysRemaining > 0) {
							requestTouchSignDialog.showTouchSignTrialErrorMsg(DaysRemaining);
						}
						else {
							requestTouchSignDialog.showTouchSignTrialExpiredMsg();
							requestTouchSignDialog.showSalesPanel();
						}
					}
					break;
					
				case RequestTouchSignDialog.TEST_CONNECTION:
					testConnection();
					break;
					
				case RequestTouchSignDialog.RESET_PASSWORD:
					// On success, the forgot-password address is copied into the sign-in field so
					// the user can log in with the new password.
					if (resetPassword(requestTouchSignDialog.getForgotPasswordEmailAddress()))
						requestTouchSignDialog.setEmailAddress(requestTouchSignDialog.getForgotPasswordEmailAddress());
					break;
				case RequestTouchSignDialog.CREATE_ACCOUNT:
					// newAccount shows its own success or error view, and on success it starts the
					// verification poll.
					newAccount(requestTouchSignDialog.getNewUserEmailAddress(), requestTouchSignDialog.getNewUserFirstName(), requestTouchSignDialog.getNewUserLastName(), requestTouchSignDialog.getJobTitle(), requestTouchSignDialog.getPhoneNumber(), requestTouchSignDialog.getInterestInDevInfo(), requestTouchSignDialog.getInterestInMktgInfo(), requestTouchSignDialog.getNewUserPassword());
					
					break;
					
				default:
					
					break;
				}
		});
		
		
		proxySettingsDialog = new ProxySettingsDialog(this.windowOwner);
		
		//what shall we do when the user touches a key?
		proxySettingsDialog.addObserver(action -> {
				switch (action) {
				case ProxySettingsDialog.SAVE:
					save();
					break;
				case ProxySettingsDialog.TEST:
					testProxyConnection();
					break;
				default:
					break;
				}
		});
		
		licenseUpdater = new LicenseUpdater(this.windowOwner);
		
		// License updater flow: SIGNIN sets the shared session, and DOWNLOAD_LICENSE then uses
		// that session.
		licenseUpdater.addObserver(action -> {
				
				switch (action) {
				case LicenseUpdater.SIGNIN:
					session = signIn(licenseUpdater.getEmailAddress(), licenseUpdater.getPassword());
					if (session != null && session.getData().isAuthenticated()) {
						licenseUpdater.authenticated();
					}
					else {
						licenseUpdater.showLoginFailedErrorMsg();
					}
					break;
				case LicenseUpdater.CANCEL:
					licenseUpdater.setVisible(false);
					break;
				case LicenseUpdater.DOWNLOAD_LICENSE:
					if (downloadLicense(session)) {
						licenseUpdater.showLicenseDownloadSuccessMsg();
					}
					else {
						licenseUpdater.showLicenseDownloadErrorMsg();
					}
					break;
				default:
					break;
				}
		});
	
	}

	private void setCrossPlatformLAF() {
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returns null on server errors, I/O errors and runtime exceptions. Every caller treats null
	 * as a failed login.
	 */
	private Session signIn(String emailAddress, final char[] password) {
		Session session = null;
		try {
			session = WebService.authenticateUser(emailAddress, password);
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to validate credentials.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to validate credentials.", ex);
		}
		catch (RuntimeException ex) {
			LOGGER.log(Level.WARNING, "Runtime exception while validating credentials.", ex);
		}
		
		return session;
	}
	
	/**
	 * Any failure, including a network error, is reported to the user as an unknown email address.
	 */
	private boolean resetPassword(String emailAddress) {
		boolean success = false;
		try {
			success = WebService.resetPassword(emailAddress);
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to reset password.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to reset password.", ex);
		}
		
		if (success)
			requestTouchSignDialog.showForgotPasswordSuccessMsg();
		else
			requestTouchSignDialog.showForgotPasswordUnknownEmailError();
		
		return success;
	}

	/**
	 * On success, fills in the sign-in address, switches to the verify-email view and starts
	 * polling the server for verification.
	 */
	private Boolean newAccount(String emailAddress, String firstName, String lastName, String jobTitle, String phoneNumber, boolean interestInDevInfo, boolean interestInMktgInfo, char[] password) {
		Boolean success = false;
		try {
			success = WebService.createUser(emailAddress, firstName, lastName, jobTitle, phoneNumber, interestInDevInfo, interestInMktgInfo, password);
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to create account.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to create account.", ex);
		}
		catch (RuntimeException ex) {
			LOGGER.log(Level.WARNING, "Runtime exception.", ex);
		}
		
		if (success) {
			requestTouchSignDialog.setEmailAddress(emailAddress);
			requestTouchSignDialog.showVerifyEmail();
			waitForVerification();
		}
		else
			requestTouchSignDialog.showNewUserErrorMsg();
		
		return success;
	}
	
	/**
	 * Returns false on server or I/O errors. The trial is requested for the given organization id.
	 */
	private Boolean requestTrial(Session session, int orgId) {
		Boolean success = false;
		try {
			success = WebService.requestTouchSignTrial(session, orgId);
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to request trial.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to request trial.", ex);
		}

		return success;
	}

	/**
	 * Fetches the license into a file, then tries each license location in turn. Once a rename
	 * succeeds the downloaded file has moved, so the later renames fail, and success means at
	 * least one location received it. The write-error message appears only when no location
	 * accepted the file.
	 */
	private Boolean downloadLicense(Session session) {
		Boolean success = false;
		try {
			//download new license
			File licenseFile = WebService.getLicenseFile(session);
			// A null file returns false with no message shown.
			if (licenseFile != null) {
				
				//try to move the license into each license location
				for (File file : LicenseManager.getLicensePath()) {
					try {
						//create directory if necessary
						if (!file.exists()) {
							if (!file.mkdirs()) {
								// The inner catch turns this into skipping this location and
								// trying the next one.
								throw new IOException("Unable to create path: " + file.getAbsolutePath());
							}
						}
						//move file to license location
						if (licenseFile.renameTo(new File(file.getAbsolutePath() + File.separator + licenseFile.getName()))) {
							success = true;
						}
					}
					catch(IOException ex) {
						//do nothing
					}
				}

				//if license file could not be written, report the failure
				if (!success) {
					requestTouchSignDialog.showLicenseWriteErrorMsg();
				}
			}
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to download license file.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to download license file.", ex);
		}
		// The manager reloads licenses only after a file has actually been placed.
		if (success) {
			mgr.checkLicenses();
		}
		return success;
	}
	
	/**
	 * Returns false on server or I/O errors.
	 */
	private Boolean newOrg(Session session, String organizationName) {
		
		Boolean success = false;
		try {
			success = WebService.createOrg(session, organizationName);
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to create organization.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to create organization.", ex);
		}
		return success;
	}
	
	/**
	 * The email address is read once, when polling starts, and later edits to the field do not
	 * change what is polled. Any earlier poll is cancelled so only one runs.
	 */
	private void waitForVerification() {
		
		final String emailAddress = requestTouchSignDialog.getNewUserEmailAddress();
		
		if (checkVerification != null) {
			checkVerification.cancel();
		}
		checkVerification = new TimerTask() {	
			@Override
			public void run() {
				checkVerification(emailAddress);
			}
		};

		// First check runs immediately, then one every 1000 ms until verified.
		timer.schedule(checkVerification, 0, 1000);
	}
	
	/**
	 * Runs on the timer thread. The dialog updates and the sign-in are handed to the Swing event
	 * thread through invokeLater.
	 */
	private void checkVerification(String emailAddress) {
		
		Boolean verified = false;

		try {
			verified = WebService.checkVerification(emailAddress);
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to check email verification.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to check email verification.", ex);
		}
		
		if (verified) {
			// Stops further polls. The current run still completes.
			checkVerification.cancel();
			
			SwingUtilities.invokeLater(() -> {
				// Signs in with the password entered during account creation, paired with the
				// verified address.
				session = signIn(emailAddress, requestTouchSignDialog.getNewUserPassword());
				if (session != null && session.getData().isAuthenticated()) {
					requestTouchSignDialog.authenticated();
				
					//now to populate the organizations dropdown
					if (!session.getData().getAssignedOrgs().isEmpty()) {
						List<OrgItem> list = new ArrayList<OrgItem>();
						for (AssignedOrganization organization : session.getData().getAssignedOrgs()) {
							list.add(new OrgItem(organization.getId(), organization.getName()));
						}
						Collections.sort(list);
						requestTouchSignDialog.popOrgs(list);
					}
					else {
						requestTouchSignDialog.showCreateOrg();
					}
				}
				else {
					// On failure the user is returned to the sign-in view with an error.
					requestTouchSignDialog.showSignIn();
					requestTouchSignDialog.showLoginFailedErrorMsg();
				}
			});
		}
	}

	/**
	 * A ServiceErrorException is shown to the user as resending too soon. Both the success and
	 * too-soon messages are hidden after 5 seconds. An I/O error is only logged and shows nothing.
	 */
	private void resendVerification(String emailAddress) {
		if (showResentMsg != null) {
			showResentMsg.cancel();
		}
		try {
			WebService.resendVerification(emailAddress);
			requestTouchSignDialog.showEmailVerificationResendSuccess();
			
			//show the message for 5 seconds
			showResentMsg = new TimerTask() {	
				@Override
				public void run() {
					hideResendVerificationMsg();
				}
			};

			// The period is never reached, because hideResendVerificationMsg cancels the task on
			// its first run 5000 ms later.
			timer.schedule(showResentMsg, 5000, 5000);
		}
		catch (ServiceErrorException ex) {
			requestTouchSignDialog.showTooQuickErrorMsg();
			
			//show the message for 5 seconds
			showResentMsg = new TimerTask() {	
				@Override
				public void run() {
					hideResendVerificationMsg();
				}
			};

			timer.schedule(showResentMsg, 5000, 5000);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to resend verification email.", ex);
		}
	}
	
	/**
	 * Runs on the timer thread. Cancelling turns the repeating schedule into a single delayed
	 * hide.
	 */
	private void hideResendVerificationMsg() {
		requestTouchSignDialog.hideEmailVerificationResendSuccess();
		showResentMsg.cancel();
	}
	
	/**
	 * Stores the portal username from the sign-in dialog along with the proxy values, then applies
	 * them right away.
	 */
	private void save() {
		RuntimeOptions.setPortalUsername(requestTouchSignDialog.getEmailAddress());
		
		RuntimeOptions.setProxyServerUsed(proxySettingsDialog.isProxyServerUsed());
		RuntimeOptions.setProxyServerAddress(proxySettingsDialog.getProxyServerHost());
		RuntimeOptions.setProxyServerPort(proxySettingsDialog.getProxyServerPort());
		RuntimeOptions.setProxyServerAuthNeeded(proxySettingsDialog.isProxyAuthNeeded());
		RuntimeOptions.setProxyServerUsername(proxySettingsDialog.getProxyUsername());
		RuntimeOptions.setProxyServerPassword(proxySettingsDialog.getProxyPassword());
		
		evaluateProxy();
	}
	
	private void close() {
		requestTouchSignDialog.setVisible(false);
		timer.cancel();
	}
	
	/**
	 * Applies the settings process-wide. It sets or removes the http.proxyHost and http.proxyPort
	 * system properties and replaces the default Authenticator, so every HTTP connection made
	 * through these defaults is affected.
	 */
	private void evaluateProxy() {
		if (RuntimeOptions.isProxyServerUsed()) {
			System.setProperty("http.proxyHost", RuntimeOptions.getProxyServerAddress());
			System.setProperty("http.proxyPort", RuntimeOptions.getProxyServerPort());
			
			if (RuntimeOptions.isProxyServerAuthNeeded()) {
				Authenticator.setDefault(new ProxyAuthenticator(RuntimeOptions.getProxyServerUsername(),RuntimeOptions.getProxyServerPassword()));
			}
			else {
				Authenticator.setDefault(null);
			}
		}
		else {
			System.getProperties().remove("http.proxyHost");
			System.getProperties().remove("http.proxyPort");
			Authenticator.setDefault(null);
		}
	}
	
	
	/**
	 * The network call blocks the calling thread, so the wait cursor is shown around it. Success
	 * leads to the sign-in view and failure to the connection-failed view.
	 */
	private void testConnection() {
		requestTouchSignDialog.showConnectionTesting();
		
		Boolean success = false;
		
		requestTouchSignDialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			success = WebService.testConnection();
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to create organization.", ex);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to create organization.", ex);
		}
		
		requestTouchSignDialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		if (success)
			requestTouchSignDialog.showSignIn();
		else
			requestTouchSignDialog.showConnectionFailed();
	}
	
	/**
	 * Any exception leaves success false, and the outcome is shown in the proxy dialog.
	 */
	private void testProxyConnection() {
		Boolean success = false;
		try {
			success = WebService.testConnection();
		}
		catch (ServiceErrorException ex) {
			LOGGER.log(Level.WARNING, "Failure in response from server when attempting to test connection.", ex);
			proxySettingsDialog.showTestMsg(success);
		}
		catch (IOException ex) {
			LOGGER.log(Level.WARNING, "Failure communicating with server to test connection.", ex);
			proxySettingsDialog.showTestMsg(success);
		}
		
		proxySettingsDialog.showTestMsg(success);
	}
	
	/**
	 * The connection is tested before the dialog is shown, so it opens on either the sign-in view
	 * or the connection-failed view.
	 */
	public void update() {
		testConnection();
		requestTouchSignDialog.setVisible(true);
	}

	public void proxy() {
		proxySettingsDialog.setVisible(true);
	}
	
	public void updater() {
		licenseUpdater.setVisible(true);
	}
}

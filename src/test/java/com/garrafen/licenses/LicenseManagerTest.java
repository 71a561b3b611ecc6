package com.garrafen.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.garrafen.signandsave.LicenseUtility;
import com.garrafen.signandsave.LicenseViewer;
import com.garrafen.testsupport.SwingSupport;

/**
 * The licence checks on the native licence library's stand-in (stubs/native/license.c), which lists the
 * licence files it finds and refuses each of them.
 */
public class LicenseManagerTest {

	private static final String REFUSED = "----Failed to load: this stand-in licence library verifies no licence file\n";

	@Test
	public void licenceViewerListsEachLicenceFileRefusedAndNothingIsLicensed() throws Exception {
		final String home = System.getProperty("user.home");
		final File temporaryHome = Files.createTempDirectory("licence-home").toFile();
		System.setProperty("user.home", temporaryHome.getAbsolutePath());
		try {
			final List<File> path = LicenseManager.getLicensePath();
			assertEquals(1, path.size());
			final File folder = path.get(0);
			assertEquals(new File(temporaryHome, ".garrafen" + File.separator + "licenses"), folder);
			assertTrue(folder.mkdirs());
			assertTrue(licensesFound().startsWith("\nLicense file search path:\n"));

			Files.write(new File(folder, "touchsigning.lic").toPath(),
					"Sign and Save Touch Signing".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(folder, "broken.lic").toPath(), new byte[] {0, 1, 2});
			final String found = licensesFound();
			assertTrue(found, found.contains(new File(folder, "touchsigning.lic") + "\n" + REFUSED));
			assertTrue(found, found.contains(new File(folder, "broken.lic") + "\n" + REFUSED));

			LicenseUtility.clearCache();
			assertFalse(LicenseUtility.isLicensed());
			assertEquals(Integer.MIN_VALUE,
					LicenseUtility.getInstance().getLicenseDaysRemaining(LicenseUtility.ENTITLEMENT_TOUCH_SIGNING));
		} finally {
			System.setProperty("user.home", home);
		}
	}

	/** What License, Licenses shows under the licence files found. */
	private static String licensesFound() throws Exception {
		final LicenseViewer viewer = new LicenseViewer();
		SwingUtilities.invokeAndWait(() -> viewer.setVisible(true));
		try {
			return SwingSupport.find(viewer.getContentPane(), JTextPane.class,
					pane -> pane.getText().contains("License file search path:")).get(0).getText();
		} finally {
			SwingUtilities.invokeAndWait(viewer::dispose);
		}
	}
}

package com.garrafen.licenses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import com.garrafen.signandsave.LicenseUtility;

/**
 * The licence checks on the native licence library's stand-in (stubs/native/license.c),
 * which finds no licence whatever licence files exist.
 */
public class LicenseManagerTest {

	@Test
	public void licenceFileInTheLicenceFolderLicensesNothing() throws Exception {
		final String home = System.getProperty("user.home");
		final File temporaryHome = Files.createTempDirectory("licence-home").toFile();
		System.setProperty("user.home", temporaryHome.getAbsolutePath());
		try {
			final List<File> path = LicenseManager.getLicensePath();
			assertEquals(1, path.size());
			assertEquals(new File(temporaryHome, ".garrafen" + File.separator + "licenses"), path.get(0));
			assertTrue(path.get(0).mkdirs());
			Files.write(new File(path.get(0), "touchsigning.lic").toPath(),
					"Sign and Save Touch Signing".getBytes(StandardCharsets.UTF_8));

			assertTrue(LicenseManager.getLicenses().isEmpty());
			LicenseUtility.clearCache();
			assertFalse(LicenseUtility.isLicensed());
			assertEquals(Integer.MIN_VALUE,
					LicenseUtility.getInstance().getLicenseDaysRemaining(LicenseUtility.ENTITLEMENT_TOUCH_SIGNING));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}

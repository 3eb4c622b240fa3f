package org.zensaria.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.padlocksoftware.padlock.license.LicenseIO;
import net.padlocksoftware.padlock.license.TestResult;
import net.padlocksoftware.padlock.validator.ValidationParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.zensaria.MediaServer;

/**
 * Licensing through the project's own classes, with the Padlock stand-in, which refuses every
 * license: the server must then run as the FREE edition.
 */
public class LicensingTest {

	private String savedVersion;

	@Before
	public void setVersion() {
		savedVersion = MediaServer.VERSION;
		// A fixed version, so the major-version rule is tested apart from the one the build ships.
		MediaServer.VERSION = "2.3";
	}

	@After
	public void restoreVersion() {
		MediaServer.VERSION = savedVersion;
	}

	/** A license text in the property format, with the keys of LicenseProperties. */
	private static String licenseText(String version, LicensingManager.ZensariaLicenseType type) {
		return LicenseProperties.ID.getName() + "=42\n" + LicenseProperties.NAME.getName() + "=Jane Doe\n" + LicenseProperties.EMAIL.getName()
			+ "=jane@example.org\n" + LicenseProperties.EDITION.getName() + "=" + LicensingManager.ZensariaEdition.PRO + "\n"
			+ LicenseProperties.TYPE.getName() + "=" + type + "\n" + LicenseProperties.VERSION.getName() + "=" + version + "\n";
	}

	@Test
	public void refusedLicenseFallsBackToFree() {
		final String text = licenseText("2.0", LicensingManager.ZensariaLicenseType.NORMAL);
		LicenseValidator validator = new LicenseValidator();
		validator.setCustomerLicenseProvider(() -> text);
		validator.setBundledLicenseProvider(() -> text);

		ZensariaLicense license = validator.getCurrentLicense();
		assertSame(ZensariaLicense.FREE_LICENSE, license);
		assertEquals(LicensingManager.ZensariaEdition.FREE, license.getEdition());

		// The upload path reports the refusal instead of falling back.
		try {
			validator.validateProvidedLicense(text);
			fail("the stand-in must refuse every license");
		} catch (InvalidLicenseException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("License failed validation these tests: "));
			assertTrue(e.getMessage(), e.getMessage().contains("Signature check failed"));
			// same major version: the version plugin passed, so it is not listed
			assertFalse(e.getMessage(), e.getMessage().contains("Major version check failed"));
		}
	}

	@Test
	public void majorVersionRule() throws Exception {
		// current version 2.3: a license for major 2 passes, one for an older major fails
		assertEquals("Major version check passed", versionCheck("2.0").getResultDescription());
		assertEquals("Major version check passed", versionCheck("2.9").getResultDescription());
		assertEquals("Major version check failed", versionCheck("1.5").getResultDescription());

		// and the failed version check is reported next to the signature check
		try {
			new LicenseValidator().validateProvidedLicense(licenseText("1.0", LicensingManager.ZensariaLicenseType.NORMAL));
			fail("the stand-in must refuse every license");
		} catch (InvalidLicenseException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Signature check failed"));
			assertTrue(e.getMessage(), e.getMessage().contains("Major version check failed"));
		}
	}

	private static TestResult versionCheck(String licenseVersion) throws Exception {
		return new VersionValidatorPlugin().validate(
			LicenseIO.importLicense(licenseText(licenseVersion, LicensingManager.ZensariaLicenseType.NORMAL)), new ValidationParameters());
	}
}

/*
 * Adds a test to the license library's Validator. The test passes when the running application's
 * major version is no greater than the license's, or when the license type is UNLIMITED. An
 * exception while reading or parsing the values is logged and not rethrown.
 */
package org.zensaria.licensing;

import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseTest;
import net.padlocksoftware.padlock.license.TestResult;
import net.padlocksoftware.padlock.validator.ValidationParameters;
import net.padlocksoftware.padlock.validator.ValidatorPlugin;

import org.zensaria.MediaServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class VersionValidatorPlugin implements ValidatorPlugin {
	private static final Logger log = LoggerFactory.getLogger(VersionValidatorPlugin.class);

	private static final String NAME = "Zensaria Version Validator Plugin";
	private static final String DESCRIPTION = "Checks that the license has been released for the same"
		+ "major version as the current version.";

	public TestResult validate(License license, ValidationParameters validationParameters) {
		String licenseVersion = license.getProperty(LicenseProperties.VERSION.getName());
		String currentVersion = MediaServer.VERSION;

		// The test starts as failed, so an exception in the version comparison leaves it failed.
		boolean passed = false;

		try {
			passed = isSupportedVersion(currentVersion, licenseVersion);
			// For example, a license version of "1.5" under a running version of "2.0" gives 2 <=
			// 1, which is false, but a type of UNLIMITED still passes. If the comparison above
			// throws, this line is skipped, so even an UNLIMITED license fails.
			passed = passed || license.getProperty(LicenseProperties.TYPE.getName()).equals(LicensingManager.ZensariaLicenseType.UNLIMITED.toString());
		} catch (Exception e) {
			log.debug("Could not compute license version validity. Marking license as invalid.", e);
		}

		// The library reports the pass or fail description given here under the test ID
		// "org.zensaria.major_version_test".
		return new TestResult(new LicenseTest("org.zensaria.major_version_test", "Major version check", "Major version check passed",
			"Major version check failed"), passed);
	}

	public String getDescription() {
		return DESCRIPTION;
	}

	public String getName() {
		return NAME;
	}

	/**
	 * The current version must be smaller than or equal to the latest supported for the major version in the license.
	 */
	private boolean isSupportedVersion(String currentVersion, String licenseVersion) {
		byte currentMajorVersion = getMajorVersion(currentVersion);
		byte licenseMajorVersion = getMajorVersion(licenseVersion);
		return (currentMajorVersion <= licenseMajorVersion);
	}

	/**
	 * Takes the text before the first dot as a byte, so "3.2.1" gives 3. A string with no dot
	 * makes substring throw, and a major version above 127 fails Byte parsing; validate catches
	 * both.
	 */
	private byte getMajorVersion(String versionString) {
		return Byte.valueOf(versionString.substring(0, versionString.indexOf(".")));
	}
}

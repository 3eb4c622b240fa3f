/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.validator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.padlocksoftware.padlock.license.License;
import net.padlocksoftware.padlock.license.LicenseTest;
import net.padlocksoftware.padlock.license.TestResult;

/**
 * Runs the plugins, then always refuses: the signature check cannot be made, so it is reported as
 * failed together with every failed plugin result.
 */
public class Validator {

	private final License license;
	private final List<ValidatorPlugin> plugins = new ArrayList<ValidatorPlugin>();
	private boolean ignoreFloatTime;

	/** The public key is accepted but never used: no signature is checked. */
	public Validator(License license, String publicKeyHex) {
		this.license = license;
	}

	public void addPlugin(ValidatorPlugin plugin) {
		plugins.add(plugin);
	}

	public void setIgnoreFloatTime(boolean ignoreFloatTime) {
		this.ignoreFloatTime = ignoreFloatTime;
	}

	/** Never returns normally. */
	public void validate() throws ValidatorException {
		List<TestResult> failed = new ArrayList<TestResult>();
		failed.add(new TestResult(new LicenseTest("padlock.signature_check", "Signature check", "Signature check passed",
			"Signature check failed (signatures cannot be checked)"), false));

		ValidationParameters parameters = new ValidationParameters();
		for (ValidatorPlugin plugin : plugins) {
			TestResult result;
			try {
				result = plugin.validate(license, parameters);
			} catch (RuntimeException e) {
				result = null;
			}
			if (result == null) {
				result = new TestResult(new LicenseTest(plugin.getName(), plugin.getName(), plugin.getName() + " passed",
					plugin.getName() + " failed"), false);
			}
			if (!result.isPassed()) {
				failed.add(result);
			}
		}
		throw new ValidatorException("License refused", new LicenseState(failed));
	}

	/** Not reached, since validate() always throws. */
	public Long getTimeRemaining(Date date) {
		return null;
	}
}

/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.validator;

/** Validation was refused; getLicenseState() lists the failed tests. */
public class ValidatorException extends Exception {

	private static final long serialVersionUID = 1L;

	private final LicenseState licenseState;

	ValidatorException(String message, LicenseState licenseState) {
		super(message);
		this.licenseState = licenseState;
	}

	public LicenseState getLicenseState() {
		return licenseState;
	}
}

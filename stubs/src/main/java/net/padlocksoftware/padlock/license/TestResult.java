/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.license;

/** The outcome of one LicenseTest. */
public class TestResult {

	private final LicenseTest test;
	private final boolean passed;

	public TestResult(LicenseTest test, boolean passed) {
		this.test = test;
		this.passed = passed;
	}

	/** Used by the stand-in Validator to collect the failed results. */
	public boolean isPassed() {
		return passed;
	}

	/** The passed or the failed description of the test, depending on the outcome. */
	public String getResultDescription() {
		return passed ? test.getPassedDescription() : test.getFailedDescription();
	}
}

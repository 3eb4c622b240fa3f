/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.validator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.padlocksoftware.padlock.license.TestResult;

/** The failed tests of a refused validation, carried by ValidatorException. */
public class LicenseState {

	private final List<TestResult> failedTests;

	LicenseState(List<TestResult> failedTests) {
		this.failedTests = Collections.unmodifiableList(new ArrayList<TestResult>(failedTests));
	}

	public List<TestResult> getFailedTests() {
		return failedTests;
	}
}

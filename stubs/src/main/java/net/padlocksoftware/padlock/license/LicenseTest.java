/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.license;

/** Describes one check made on a license. */
public class LicenseTest {

	private final String id;
	private final String name;
	private final String passedDescription;
	private final String failedDescription;

	public LicenseTest(String id, String name, String passedDescription, String failedDescription) {
		this.id = id;
		this.name = name;
		this.passedDescription = passedDescription;
		this.failedDescription = failedDescription;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getPassedDescription() {
		return passedDescription;
	}

	String getFailedDescription() {
		return failedDescription;
	}
}

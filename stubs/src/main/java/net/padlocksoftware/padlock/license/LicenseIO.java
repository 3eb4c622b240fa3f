/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.license;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

public final class LicenseIO {

	private LicenseIO() {
	}

	/**
	 * Reads the text as properties. A null text, or one in which no property is found, is not a
	 * license.
	 */
	public static License importLicense(String text) throws IOException, ImportException {
		if (text == null) {
			throw new ImportException("not a license");
		}
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(text));
		} catch (IllegalArgumentException e) {
			// malformed unicode escape in the text
			throw new ImportException("not a license");
		}
		if (properties.isEmpty()) {
			throw new ImportException("not a license");
		}
		return new License(properties);
	}
}

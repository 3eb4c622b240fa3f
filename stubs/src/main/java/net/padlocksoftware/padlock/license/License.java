/*
 * Stand-in for the Padlock licensing library, which no package registry serves.
 * It parses a license text (java.util.Properties format) and ALWAYS refuses validation:
 * license signatures cannot be checked here, so no license ever passes and the server
 * runs as the FREE edition. Only the members that Zensaria calls are provided.
 */
package net.padlocksoftware.padlock.license;

import java.util.Properties;

/** A parsed license: its properties (type, edition, version, id, name, email, ...). */
public class License {

	private final Properties properties;

	License(Properties properties) {
		this.properties = properties;
	}

	public String getProperty(String key) {
		return properties.getProperty(key);
	}
}

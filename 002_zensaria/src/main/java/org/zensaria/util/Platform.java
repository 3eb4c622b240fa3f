package org.zensaria.util;

import java.util.Locale;

/**
 * Tells which operating system the application runs on, from the "os.name" system property.
 */
public class Platform {

	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH);

	public static boolean isWindows() {
		return OS_NAME.startsWith("windows");
	}

	public static boolean isLinux() {
		return OS_NAME.startsWith("linux");
	}

	public static boolean isMac() {
		return OS_NAME.startsWith("mac");
	}
}

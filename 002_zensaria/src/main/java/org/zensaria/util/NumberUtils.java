package org.zensaria.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Helper class to perform number based utilities
 */
public class NumberUtils {

	/**
	 * Returns a random number between min and max, both included. max must not be lower than min,
	 * otherwise IllegalArgumentException is thrown.
	 */
	public static int getRandomInInterval(int min, int max) {
		return ThreadLocalRandom.current().nextInt(min, max + 1);
	}

	/**
	 * Parses the digits the trimmed value starts with, so "2004-05-03" gives 2004 and "07" gives
	 * 7. Returns null for null, for a value that does not start with a digit, and for a number too
	 * big for an int. Signs are not read.
	 */
	public static Integer stringToInt(String value) {
		if (value == null) {
			return null;
		}
		String trimmed = value.trim();
		int end = 0;
		while (end < trimmed.length() && isAsciiDigit(trimmed.charAt(end))) {
			end++;
		}
		if (end == 0) {
			return null;
		}
		try {
			return Integer.valueOf(trimmed.substring(0, end));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * True when the trimmed value is made only of the digits 0-9 (at least one). Signs, decimal
	 * points and null give false.
	 */
	public static boolean isNumber(String value) {
		if (value == null) {
			return false;
		}
		String trimmed = value.trim();
		if (trimmed.length() == 0) {
			return false;
		}
		for (int i = 0; i < trimmed.length(); i++) {
			if (!isAsciiDigit(trimmed.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isAsciiDigit(char c) {
		return c >= '0' && c <= '9';
	}
}

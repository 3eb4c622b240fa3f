package org.zensaria.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to perform String based utilities
 */
public class StringUtils {

	public static final String UTF_8_ENCODING = "UTF-8";
	public static String LINE_SEPARATOR = System.getProperty("line.separator");
	/**
	 * Matches a leading "the" or "a" followed by whitespace, an underscore, or a dot not followed
	 * by whitespace. The match is rejected when '&' follows. A separator is required, so "Theatre"
	 * is left alone.
	 */
	private static final Pattern articlesPattern = Pattern.compile("^(the|a)(\\s|\\.(?!\\s)|_)(?!&)", Pattern.CASE_INSENSITIVE);

	public static String removeArticles(String value) {
		if (value != null) {
			// Quotes are stripped first, so a quoted title can still start with the article. For
			// example, "'The Wall'" becomes "Wall".
			value = value.replaceAll("'|\"", "");
			return articlesPattern.matcher(value).replaceFirst("");
		} else
			return null;
	}

	/**
	 * Get accent-insensitive version of a string by decomposing it and removing combining diacritical marks
	 * 
	 * @param value
	 * @return
	 */
	public static String removeAccents(String value) {
		String result = Normalizer.normalize(value, Normalizer.Form.NFD);
		return result.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/**
	 * Lines are rejoined with the platform separator and no trailing separator. Original \n or
	 * \r\n endings are therefore normalised. The reader is closed even when reading fails.
	 */
	public static String readStreamAsString(InputStream stream, String encoding) throws IOException {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(stream, Charset.forName(encoding)));
			StringBuffer sb = new StringBuffer();
			int count = 0;
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				if (count > 0)
					sb.append(StringUtils.LINE_SEPARATOR);
				sb.append(inputLine);
				count++;
			}
			return sb.toString();
		} finally {
			FileUtils.closeQuietly(in);
		}
	}

	/**
	 * bufferSize must be positive: a zero-length buffer makes read() return 0 and the loop never
	 * ends. Read errors are swallowed, and the reader is always closed.
	 */
	public static String readReaderAsString(Reader in, int bufferSize) {
		char[] buffer = new char[bufferSize];
		StringBuilder out = new StringBuilder();
		try {
			for (int rsz; (rsz = in.read(buffer, 0, buffer.length)) >= 0;)
				out.append(buffer, 0, rsz);
		} catch (Exception e) {
			// return whatever has been read so far
		} finally {
			FileUtils.closeQuietly(in);
		}
		return out.toString();
	}

	public static String readFileAsString(File file, String encoding) throws IOException {
		return readStreamAsString(new FileInputStream(file), encoding);
	}

	public static String trim(String string) {
		if (string != null) {
			return string.trim();
		} else
			return null;
	}

	/**
	 * Returns the first UTF-16 code unit, so a supplementary character yields its high surrogate.
	 * An empty string throws StringIndexOutOfBoundsException.
	 */
	public static int getUnicodeCode(String letter) {
		char c = letter.charAt(0);
		int code = c;
		return code;
	}

	public static String getCharacterForCode(int unicode) {
		// The cast keeps only the low 16 bits, so 0x1F600 becomes U+F600.
		return String.valueOf((char) unicode);
	}

	/**
	 * Make sure to always use English for lowercase/uppercase for the purpose of outputting compatible responses to the clients
	 * 
	 * @param value
	 * @return
	 */
	public static String localeSafeToUppercase(String value) {
		if (value != null)
			return value.toUpperCase(Locale.ENGLISH);
		else
			return null;
	}

	/**
	 * Make sure to always use English for lowercase/uppercase for the purpose of outputting compatible responses to the clients
	 * 
	 * @param value
	 * @return
	 */
	public static String localeSafeToLowercase(String value) {
		if (value != null)
			return value.toLowerCase(Locale.ENGLISH);
		else
			return null;
	}

	/*
	 * Convert hexadecimal string to byte array.
	 */
	public static byte[] hexStringToByteArray(String str) {
		char[] hex = str.toCharArray();
		// An odd-length input has its last character ignored.
		int length = hex.length / 2;
		byte[] raw = new byte[length];
		for (int i = 0; i < length; i++) {
			int high = Character.digit(hex[i * 2], 16);
			int low = Character.digit(hex[i * 2 + 1], 16);
			int value = (high << 4) | low;
			// This maps 128..255 onto the signed byte range. For example, "7F80" gives {127,
			// -128}, since 0x80 = 128 becomes 128 - 256.
			if (value > 127) {
				value -= 256;
			}
			raw[i] = (byte) value;
		}
		return raw;
	}

	public static String removeNewLineCharacters(String text) {
		return text.replaceAll("[\\r\\n]", "");
	}

	public static String[] splitStringToLines(String content) {
		// Accepts \r\n, \n or \r line ends. Trailing empty lines are dropped by split, and an
		// empty input gives one empty element.
		return content.split("\\r?\\n|\\r");
	}

	/**
	 * If the <code>text</code> string is null or empty, return it as it is. If the length of <code>text</code> string is greater then <code>maxLength</code>, cut the string at
	 * the position <code>maxLength</code> minus 3 and append a three dot ellipsis at the end of it to complete the cut string to the maxLength.
	 */
	public static final String trimWithEllipsis(String text, int maxLength) {
		if (ObjectValidator.isNotEmpty(text)) {
			// The result is exactly maxLength long. With maxLength 10, "Hello wonderful world"
			// becomes "Hello w...".
			if (text.length() > maxLength)
				return text.substring(0, maxLength - 3) + "...";
			else
				return text;
		} else
			return text;
	}

	public static String generateRandomToken() {
		// Gives 32 hex characters.
		return UUID.randomUUID().toString().replaceAll("-", "");
	}

	/**
	 * Return the string representation of the provided object. Calls object.toString() if the object is not null, otherwise returns null.
	 * 
	 * @param object
	 * @return
	 */
	public static String toString(Object object) {
		if (object != null) {
			return object.toString();
		} else
			return null;
	}

	/**
	 * Replace the last occurrence of the regexp with the replacement. If the partialString parameter is set to true the part of the original string
	 * following the last match is appended, otherwise the result ends with the replacement. If there is no match, the original string is returned.
	 * 
	 * @param valueString
	 * @param regexp
	 * @param replacementString
	 * @param partialString
	 * @return
	 */
	public static String replaceLast(String valueString, Pattern regexp, String replacementString, boolean partialString) {
		Matcher m = regexp.matcher(valueString);
		Integer start = 0;
		Integer end = valueString.length() - 1;
		boolean found = false;

		// Only the bounds of the last match survive the loop. For example, "a1b2c" with \d and "X"
		// gives "a1bXc" when partial, or "a1bX" otherwise.
		while (m.find()) {
			start = m.start();
			end = m.end();
			found = true;
		}
		if (found) {
			StringBuffer sb = new StringBuffer();
			sb.append(valueString.substring(0, start));
			sb.append(replacementString);
			if (partialString)
				sb.append(valueString.substring(end));
			return sb.toString();
		} else
			return valueString;
	}
}

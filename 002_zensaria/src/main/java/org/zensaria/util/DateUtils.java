/*
 * Formats dates into fixed text patterns and parses "H:M:S" strings into seconds. The formatters
 * are shared static SimpleDateFormat instances, which are not thread-safe, so each formatting
 * method synchronizes on the one it uses. The RFC 1123 and HH:mm:ss formatters are fixed to GMT
 * and the US locale, while the yyyy-MM-dd one uses the default zone and locale.
 */
package org.zensaria.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {
	private static DateFormat dateFormatRFC1123;
	private static DateFormat dateFormatISO8601YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd");
	private static DateFormat dateFormatHHMMSS;

	static {
		dateFormatRFC1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		dateFormatRFC1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		dateFormatHHMMSS = new SimpleDateFormat("HH:mm:ss", Locale.US);
		dateFormatHHMMSS.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public static String formatRFC1123(Date date) {
		synchronized (dateFormatRFC1123) {
			return dateFormatRFC1123.format(date);
		}
	}

	public static String formatISO8601YYYYMMDD(Date date) {
		synchronized (dateFormatISO8601YYYYMMDD) {
			return dateFormatISO8601YYYYMMDD.format(date);
		}
	}

	/**
	 * Drops any fractional part and needs exactly three colon-separated numbers: "01:02:03.5"
	 * gives 3723. Other shapes, non-numeric parts and empty input give null.
	 */
	public static Integer timeToSeconds(String time) {
		if (ObjectValidator.isNotEmpty(time)) {
			if (time.indexOf(".") > -1) {
				time = time.substring(0, time.indexOf("."));
			}
			String[] elements = time.split(":");
			if (elements.length == 3) {
				try {
					int seconds = Integer.parseInt(elements[0]) * 3600 + Integer.parseInt(elements[1]) * 60 + Integer.parseInt(elements[2]);
					return Integer.valueOf(seconds);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		}
		return null;
	}

	public static Double timeToSecondsPrecise(String time) {
		Double milliseconds = Double.valueOf(0.0D);
		if (ObjectValidator.isNotEmpty(time)) {
			if (time.indexOf(".") > -1) {
				// The fraction is re-prefixed with "0", so ".5" becomes 0.5.
				milliseconds = Double.valueOf(String.valueOf(Double.valueOf(Double.parseDouble("0" + time.substring(time.indexOf(".")))).doubleValue()));

				time = time.substring(0, time.indexOf("."));
			}
			String[] elements = time.split(":");
			if (elements.length == 3) {
				try {
					// For "01:02:03.5" this gives 3600 + 120 + 3 + 0.5 = 3723.5.
					double seconds = Integer.parseInt(elements[0]) * 3600 + Integer.parseInt(elements[1]) * 60 + Integer.parseInt(elements[2])
							+ milliseconds.doubleValue();
					return Double.valueOf(seconds);
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Formatting in GMT makes a millisecond count print as a duration: 3723000 gives "01:02:03".
	 * Values of 24 hours or more wrap around.
	 */
	public static String timeToHHMMSS(long time) {
		synchronized (dateFormatHHMMSS) {
			return dateFormatHHMMSS.format(new Date(time));
		}
	}

	public static Date minusMinutes(Date date, int minutes) {
		Calendar c = new GregorianCalendar();
		c.setTime(date);
		// Field 12 is Calendar.MINUTE.
		c.add(12, minutes * -1);
		return c.getTime();
	}

	/**
	 * A null date means the current year in the default time zone.
	 */
	public static int getYear(Date date) {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		} else {
			cal.setTime(new Date());
		}
		// Field 1 is Calendar.YEAR.
		return cal.get(1);
	}
}

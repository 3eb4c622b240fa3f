package org.zensaria.util;

/**
 * Media related helpers.
 */
public class MediaUtils {

	/**
	 * Frame rates a value is normalised to, as text.
	 */
	private static final String[] KNOWN_FPS = { "23.976", "24", "25", "29.97", "30", "50", "59.94", "60" };

	/**
	 * Largest distance, in frames per second, between a value and the known rate it is normalised
	 * to.
	 */
	private static final double MAX_FPS_DIFFERENCE = 0.5;

	/**
	 * Normalises a frame rate printed by ffmpeg (fps or tbr, e.g. "23.98", "29.97", "25") to the
	 * nearest known rate: 23.976, 24, 25, 29.97, 30, 50, 59.94 or 60. Returns null when the value
	 * is not a number or is more than 0.5 away from every known rate (e.g. "90000", a time base).
	 */
	public static String getValidFps(String fps) {
		double value;
		try {
			value = Double.parseDouble(fps.trim());
		} catch (NumberFormatException e) {
			return null;
		}
		String result = null;
		double smallestDifference = MAX_FPS_DIFFERENCE;
		for (String knownFps : KNOWN_FPS) {
			double difference = Math.abs(Double.parseDouble(knownFps) - value);
			if (difference <= smallestDifference) {
				smallestDifference = difference;
				result = knownFps;
			}
		}
		return result;
	}
}

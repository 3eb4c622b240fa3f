/*
 * Names two H.264 level entries and converts maps keyed by them to and from comma-separated text
 * through one shared EnumMapConverter.
 */
package org.zensaria.library.local;

import java.util.Map;

public enum H264LevelType {
	H, RF;

	private static EnumMapConverter<H264LevelType> converter = new EnumMapConverter<H264LevelType>() {

		@Override
		protected H264LevelType enumValue(String name) {
			// Any key other than H or RF makes valueOf throw IllegalArgumentException, and this
			// aborts the whole convert call.
			return H264LevelType.valueOf(name);
		}
	};

	public static Map<H264LevelType, String> parseFromString(String identifiersCSV) {
		return converter.convert(identifiersCSV);
	}

	public static String parseToString(Map<H264LevelType, String> identifiers) {
		return converter.parseToString(identifiers);
	}
}

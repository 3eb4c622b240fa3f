/*
 * Names the three online databases a video can be linked to and converts maps of their identifiers
 * to and from comma-separated text through one shared EnumMapConverter.
 */
package org.zensaria.library.local;

import java.util.Map;

public enum OnlineDBIdentifier {
	IMDB, TVDB, TMDB;

	private static EnumMapConverter<OnlineDBIdentifier> converter = new EnumMapConverter<OnlineDBIdentifier>() {

		@Override
		protected OnlineDBIdentifier enumValue(String name) {
			// A key other than IMDB, TVDB or TMDB makes valueOf throw IllegalArgumentException,
			// and this fails the entire parseFromString call.
			return OnlineDBIdentifier.valueOf(name);
		}
	};

	public static Map<OnlineDBIdentifier, String> parseFromString(String identifiersCSV) {
		return converter.convert(identifiersCSV);
	}

	public static String parseToString(Map<OnlineDBIdentifier, String> identifiers) {
		return converter.parseToString(identifiers);
	}
}

/*
 * Describes one subtitle stream inside a media file and converts lists of them to and from a
 * comma-separated text form. Each entry is written as streamId/codec/language/default, with fields
 * separated by slashes.
 */
package org.zensaria.library.local;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.dlna.SubtitleCodec;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ObjectValidator;

public class EmbeddedSubtitles {
	private final Integer streamId;
	private final SubtitleCodec codec;
	private final String languageCode;
	private final boolean defaultLanguage;

	public EmbeddedSubtitles(Integer streamId, SubtitleCodec codec, String languageCode, boolean defaultLanguage) {
		this.streamId = streamId;
		this.codec = codec;
		this.languageCode = languageCode;
		this.defaultLanguage = defaultLanguage;
	}

	/**
	 * Empty input gives an empty list. For example, "3/X/eng/true" splits into four parts and
	 * yields stream 3 with language "eng" and default true. If any entry does not split into
	 * exactly four parts, the whole call returns null, even when earlier entries parsed.
	 */
	public static List<EmbeddedSubtitles> fromString(String databaseString) {
		List<EmbeddedSubtitles> result = new ArrayList<EmbeddedSubtitles>();
		if (ObjectValidator.isNotEmpty(databaseString)) {
			List<String> subsDefs = CollectionUtils.csvToList(databaseString, ",", true);
			for (String subDef : subsDefs) {
				String[] def = subDef.split("/");
				if (def.length == 4) {
					// A non-numeric stream id makes parseInt throw NumberFormatException, and an
					// unknown codec name makes valueOf throw IllegalArgumentException. Neither is
					// caught here.
					Integer streamId = Integer.parseInt(def[0]);
					SubtitleCodec codec = SubtitleCodec.valueOf(def[1]);
					String languageCode = def[2];
					// Boolean.valueOf gives true only for "true" in any letter case, so any other
					// text reads as false.
					boolean defaultLanguage = Boolean.valueOf(def[3]);
					result.add(new EmbeddedSubtitles(streamId, codec, languageCode, defaultLanguage));
				} else {
					return null;
				}
			}
		}
		return result;

	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// A null language is written as an empty field, for example "3/X//false". Java's split
		// keeps that inner empty part, so fromString still sees four parts but reads the language
		// back as "" rather than null.
		return sb.append(streamId).append("/").append(codec.toString()).append("/").append(languageCode == null ? "" : languageCode).append("/").append(defaultLanguage).toString();
	}

	public Integer getStreamId() {
		return streamId;
	}

	public SubtitleCodec getCodec() {
		return codec;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public boolean isDefaultLanguage() {
		return defaultLanguage;
	}
}

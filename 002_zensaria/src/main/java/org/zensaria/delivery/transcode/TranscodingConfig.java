/*
 * Static table of the smaller JPEG profiles each JPEG source profile may be transcoded to. It is
 * filled once when the class loads and read through getAvailableTranscodingProfiles.
 */
package org.zensaria.delivery.transcode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.dlna.MediaFormatProfile;

/**
 * Class that holds transcoding combinations for media format profiless. A static setting currently defined here in the source code.
 * 
 */
public class TranscodingConfig {

	private static Map<MediaFormatProfile, List<MediaFormatProfile>> transcodingConfig = new HashMap<MediaFormatProfile, List<MediaFormatProfile>>();

	static {
		// JPEG_SM has no entry, so a small image offers no transcoded alternatives.
		transcodingConfig.put(MediaFormatProfile.JPEG_MED, Arrays.asList(new MediaFormatProfile[] { MediaFormatProfile.JPEG_SM }));

		transcodingConfig.put(MediaFormatProfile.JPEG_LRG, Arrays.asList(new MediaFormatProfile[] { MediaFormatProfile.JPEG_SM,
				MediaFormatProfile.JPEG_MED }));

	}

	public static List<MediaFormatProfile> getAvailableTranscodingProfiles(MediaFormatProfile profile) {
		if (transcodingConfig.containsKey(profile)) {
			return transcodingConfig.get(profile);
		}
		// An unknown profile gets an empty list rather than null, so callers can iterate over the
		// result without a check.
		return Collections.emptyList();
	}
}

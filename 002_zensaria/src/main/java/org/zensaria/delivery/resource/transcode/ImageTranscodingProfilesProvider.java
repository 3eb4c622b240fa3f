/*
 * Maps source image profiles to the profiles they can be transcoded to, using a fixed table built
 * once in the static block. getAvailableTranscodingProfiles joins the targets of every given
 * profile and skips profiles that have no entry.
 */
package org.zensaria.delivery.resource.transcode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zensaria.dlna.MediaFormatProfile;

/**
 * Provide the list of available transcoding profiles, given the original profile
 */
public class ImageTranscodingProfilesProvider {
	private static Map<MediaFormatProfile, List<MediaFormatProfile>> transcodingConfig = new HashMap<MediaFormatProfile, List<MediaFormatProfile>>();

	static {
		transcodingConfig.put(MediaFormatProfile.JPEG_MED, Arrays.asList(MediaFormatProfile.JPEG_SM));
		transcodingConfig.put(MediaFormatProfile.JPEG_LRG, Arrays.asList(MediaFormatProfile.JPEG_SM, MediaFormatProfile.JPEG_MED));
		transcodingConfig.put(MediaFormatProfile.PNG_LRG, Arrays.asList(MediaFormatProfile.JPEG_LRG));
		transcodingConfig.put(MediaFormatProfile.GIF_LRG, Arrays.asList(MediaFormatProfile.JPEG_LRG));
		transcodingConfig.put(MediaFormatProfile.RAW, Arrays.asList(MediaFormatProfile.JPEG_SM, MediaFormatProfile.JPEG_MED, MediaFormatProfile.JPEG_LRG));
	}


	/**
	 * [JPEG_LRG, PNG_LRG] gives JPEG_SM, JPEG_MED and JPEG_LRG once each; [JPEG_SM] gives an empty
	 * list. The HashSet removes duplicates, so the result order is not the table order.
	 */
	public static List<MediaFormatProfile> getAvailableTranscodingProfiles(List<MediaFormatProfile> profiles) {
		Set<MediaFormatProfile> availableProfiles = new HashSet<MediaFormatProfile>();
		for (MediaFormatProfile profile : profiles) {
			if (transcodingConfig.containsKey(profile)) {
				availableProfiles.addAll(transcodingConfig.get(profile));
			}
		}
		return new ArrayList<MediaFormatProfile>(availableProfiles);
	}

}

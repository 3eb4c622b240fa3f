/*
 * Contract implemented by the audio, video and image engines. getMediaInfoForProfile describes an
 * item as it would be in a target profile, and transcode produces the delivery container.
 * Unsupported combinations are reported through UnsupportedMediaFormatProfileException.
 */
package org.zensaria.delivery.transcode;

import java.io.IOException;

import org.zensaria.delivery.DeliveryContainer;
import org.zensaria.delivery.ResourceInfo;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.profile.Profile;

/**
 * Transcoding engine for handling on-the-fly transcoding of one media type to another
 * 
 */
public interface TranscodingEngine<MI extends ResourceInfo> {

	MI getMediaInfoForProfile(MediaItem mediaItem, MediaFormatProfile targetProfile);

	DeliveryContainer transcode(MediaItem mediaItem, MediaFormatProfile targetProfile, Profile rendererProfile)
			throws UnsupportedMediaFormatProfileException, IOException;
}

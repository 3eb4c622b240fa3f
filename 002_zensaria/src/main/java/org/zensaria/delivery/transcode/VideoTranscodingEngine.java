/*
 * Video implementation of TranscodingEngine that performs no conversion: media info requests
 * return null, and every transcode request throws UnsupportedMediaFormatProfileException.
 */
package org.zensaria.delivery.transcode;

import org.zensaria.delivery.DeliveryContainer;
import org.zensaria.delivery.VideoMediaInfo;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.profile.Profile;

/**
 * Transcoding engine for video items. Currently no transcoding supported so a stub only
 * 
 */
public class VideoTranscodingEngine implements TranscodingEngine<VideoMediaInfo> {

	@Override
	public VideoMediaInfo getMediaInfoForProfile(MediaItem mediaItem, MediaFormatProfile targetProfile) {
		// Returning null matches what ImageTranscodingEngine returns for an unsupported profile.
		return null;
	}

	@Override
	public DeliveryContainer transcode(MediaItem mediaItem, MediaFormatProfile targetProfile, Profile rendererProfile)
			throws UnsupportedMediaFormatProfileException {
		throw new UnsupportedMediaFormatProfileException("Video transcoding is not supported");
	}

}

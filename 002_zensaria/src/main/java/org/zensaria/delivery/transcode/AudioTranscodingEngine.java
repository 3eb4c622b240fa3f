/*
 * Audio implementation of TranscodingEngine that performs no conversion: a media info request
 * returns null, and a transcode request throws UnsupportedMediaFormatProfileException.
 */
package org.zensaria.delivery.transcode;

import org.zensaria.delivery.AudioMediaInfo;
import org.zensaria.delivery.DeliveryContainer;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.profile.Profile;

/**
 * Transcoding engine for audio items. Currently no transcoding supported so a stub only
 * 
 */
public class AudioTranscodingEngine implements TranscodingEngine<AudioMediaInfo> {

	@Override
	public AudioMediaInfo getMediaInfoForProfile(MediaItem track, MediaFormatProfile targetProfile) {
		return null;
	}

	@Override
	public DeliveryContainer transcode(MediaItem mediaItem, MediaFormatProfile targetProfile, Profile rendererProfile)
			throws UnsupportedMediaFormatProfileException {
		// Thrown whatever the item or target profile, so callers must handle the exception and
		// cannot expect a container.
		throw new UnsupportedMediaFormatProfileException("Audio transcoding is not supported");
	}

}

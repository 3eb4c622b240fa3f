/*
 * Holds one set of criteria under which a video transcoding definition applies to a video:
 * container, video codec, audio codec and online content type.
 */
package org.zensaria.delivery.resource.transcode;

import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.profile.OnlineContentType;

/**
 * Represents a match of the video category
 */
public class VideoTranscodingMatch {
	private VideoContainer container;
	private VideoCodec videoCodec;
	private AudioCodec audioCodec;
	private OnlineContentType onlineContentType;

	/**
	 * A null codec accepts any codec. ANY as container or content type accepts any value.
	 */
	public VideoTranscodingMatch(VideoContainer container, VideoCodec videoCodec, AudioCodec audioCodec, OnlineContentType onlineContentType) {
		this.container = container;
		this.videoCodec = videoCodec;
		this.audioCodec = audioCodec;
		this.onlineContentType = onlineContentType;
	}

	public boolean matches(VideoContainer container, VideoCodec videoCodec, AudioCodec audioCodec, OnlineContentType onlineContentType) {
		// All four criteria must hold at once. A match with ANY container, null codecs and a given
		// content type accepts every video of that content type. A non-null codec in the match
		// never accepts a video whose codec is null.
		return (this.container == VideoContainer.ANY || this.container == container) && (this.videoCodec == null || this.videoCodec == videoCodec)
				&& (this.audioCodec == null || this.audioCodec == audioCodec) && (this.onlineContentType == OnlineContentType.ANY || this.onlineContentType == onlineContentType);
	}

}

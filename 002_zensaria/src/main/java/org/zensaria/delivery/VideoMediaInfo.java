package org.zensaria.delivery;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality;

/**
 * Specific class for describing a video resource
 */
public class VideoMediaInfo extends MediaFormatProfileResource {
	private Integer width;
	private Integer height;
	private Integer bitrate;

	public VideoMediaInfo(Long resourceId, MediaFormatProfile profile, Long fileSize, Integer width, Integer height, Integer bitrate, boolean transcoded, boolean live,
			Integer duration, String mimeType, DeliveryQuality.QualityType quality) {
		super(resourceId, profile, fileSize, transcoded, live, duration, mimeType, quality);
		this.width = width;
		this.height = height;
		this.bitrate = bitrate;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	/**
	 * Get video bitrate
	 * 
	 * @return Video bitrate or <code>null</code> if not known
	 */
	public Integer getBitrate() {
		return bitrate;
	}

}

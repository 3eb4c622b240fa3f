package org.zensaria.delivery;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality;

/**
 * Specific class for describing an image resource
 */
public class ImageMediaInfo extends MediaFormatProfileResource {
	private Integer width;
	private Integer height;

	/**
	 * Images are never live and have no duration.
	 */
	public ImageMediaInfo(Long resourceId, MediaFormatProfile profile, Long fileSize, Integer width, Integer height, boolean transcoded, String mimeType,
			DeliveryQuality.QualityType quality) {
		super(resourceId, profile, fileSize, transcoded, false, null, mimeType, quality);
		this.width = width;
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

}

package org.zensaria.delivery;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality;

/**
 * Specific class for describing an audio resource
 */
public class AudioMediaInfo extends MediaFormatProfileResource {
	private Integer channels;
	private Integer sampleFrequency;
	private Integer bitrate;

	/**
	 * Size, flags, duration, MIME type and quality are passed to the superclass. Only the audio
	 * properties are stored here; note their parameter order differs from the field assignments.
	 */
	public AudioMediaInfo(Long resourceId, MediaFormatProfile profile, Long fileSize, boolean transcoded, boolean live, Integer duration, String mimeType, Integer channels,
			Integer sampleFrequency, Integer bitrate, DeliveryQuality.QualityType quality) {
		super(resourceId, profile, fileSize, transcoded, live, duration, mimeType, quality);
		this.channels = channels;
		this.bitrate = bitrate;
		this.sampleFrequency = sampleFrequency;
	}

	/**
	 * Get number of audio channels
	 * 
	 * @return Number of audio channels
	 */
	public Integer getChannels() {
		return channels;
	}

	/**
	 * Get sample frequency of the audio
	 * 
	 * @return Sample frequency of the audio or <code>null</code> if not applicable
	 */
	public Integer getSampleFrequency() {
		return sampleFrequency;
	}

	/**
	 * Get audio bitrate
	 * 
	 * @return Audio bitrate
	 */
	public Integer getBitrate() {
		return bitrate;
	}

}

/*
 * Carries one playable URL of an item in one quality for XStream output. Quality and url are set
 * only by the constructor and have no setters, while the other fields stay null or false until
 * their setters are called.
 */
package org.zensaria.upnp.service.contentdirectory.rest.representation;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import org.zensaria.profile.DeliveryQuality.QualityType;

/**
 * URL of one quality of an item's content
 *
 */
public class ContentURLRepresentation {

	@XStreamAsAttribute
	private QualityType quality;

	/**
	 * Resolution as "WxH"; null for audio.
	 */
	@XStreamAsAttribute
	private String resolution;

	/**
	 * Primitive, so it is always written and reads false unless setTranscoded(true) was called.
	 */
	@XStreamAsAttribute
	private boolean transcoded;

	@XStreamAsAttribute
	private Long fileSize;

	/**
	 * At most one URL of an item is the preferred one.
	 */
	@XStreamAsAttribute
	private boolean preferred;

	private String url;

	public ContentURLRepresentation(QualityType quality, String url) {
		this.quality = quality;
		this.url = url;
	}

	public QualityType getQuality() {
		return quality;
	}

	public String getUrl() {
		return url;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public boolean isTranscoded() {
		return transcoded;
	}

	public void setTranscoded(boolean transcoded) {
		this.transcoded = transcoded;
	}

	public Long getFileSize() {
		return fileSize;
	}

	public void setFileSize(Long fileSize) {
		this.fileSize = fileSize;
	}

	public boolean isPreferred() {
		return preferred;
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}
}

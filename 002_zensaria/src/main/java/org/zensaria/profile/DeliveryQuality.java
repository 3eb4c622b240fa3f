package org.zensaria.profile;

import org.zensaria.delivery.resource.transcode.TranscodingConfiguration;

/**
 * A quality in which a profile delivers media: ORIGINAL is the default one, MEDIUM and LOW are the
 * alternatives. Either transcoding configuration may be null when the quality transcodes nothing
 * of that kind.
 */
public class DeliveryQuality {

	public enum QualityType {
		ORIGINAL, MEDIUM, LOW
	};

	private QualityType type;
	private TranscodingConfiguration transcodingConfiguration;
	private TranscodingConfiguration onlineTranscodingConfiguration;

	public DeliveryQuality(QualityType type, TranscodingConfiguration transcodingConfiguration, TranscodingConfiguration onlineTranscodingConfiguration) {
		this.type = type;
		this.transcodingConfiguration = transcodingConfiguration;
		this.onlineTranscodingConfiguration = onlineTranscodingConfiguration;
	}

	public QualityType getType() {
		return type;
	}

	/**
	 * Transcoding of local media
	 */
	public TranscodingConfiguration getTranscodingConfiguration() {
		return transcodingConfiguration;
	}

	/**
	 * Transcoding of online media
	 */
	public TranscodingConfiguration getOnlineTranscodingConfiguration() {
		return onlineTranscodingConfiguration;
	}

}

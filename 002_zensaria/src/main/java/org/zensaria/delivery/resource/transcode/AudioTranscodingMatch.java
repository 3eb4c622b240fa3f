/*
 * Tests whether a source audio item fits one rule of an audio transcoding definition, where ANY on
 * the rule side acts as a wildcard for container and content type.
 */
package org.zensaria.delivery.resource.transcode;

import org.zensaria.dlna.AudioContainer;
import org.zensaria.profile.OnlineContentType;

/**
 * Represents a match of the audio category
 */
public class AudioTranscodingMatch {
	private AudioContainer container;
	private OnlineContentType onlineContentType;


	public AudioTranscodingMatch(AudioContainer container, OnlineContentType onlineContentType) {
		this.container = container;
		this.onlineContentType = onlineContentType;
	}


	public boolean matches(AudioContainer container, OnlineContentType onlineContentType) {
		// A rule (ANY, LIVE) accepts any container with LIVE but rejects VOD; ANY passed as an
		// argument is not a wildcard.
		if ((container == this.container || this.container == AudioContainer.ANY) && (this.onlineContentType == OnlineContentType.ANY || this.onlineContentType == onlineContentType)) {
			return true;
		} else {
			return false;
		}

	}


	public AudioContainer getContainer() {
		return container;
	}

	public OnlineContentType getOnlineContentType() {
		return onlineContentType;
	}

}

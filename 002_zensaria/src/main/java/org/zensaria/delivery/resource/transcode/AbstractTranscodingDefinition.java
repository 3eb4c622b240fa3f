/*
 * Holds the settings every transcoding definition shares: the parent configuration given at
 * construction, and the audio bitrate, sample rate and force-inheritance flag. Subclass
 * constructors assign these fields directly, and the getters return them unchanged.
 */
package org.zensaria.delivery.resource.transcode;

/**
 * Represents the basic transcoding profile
 */
public abstract class AbstractTranscodingDefinition implements TranscodingDefinition {
	private TranscodingConfiguration trConfig;
	protected Integer audioBitrate;
	protected Integer audioSamplerate;
	protected boolean forceInheritance = false;


	protected AbstractTranscodingDefinition(TranscodingConfiguration trConfig) {
		this.trConfig = trConfig;
	}


	@Override
	public Integer getAudioBitrate() {
		return audioBitrate;
	}


	@Override
	public Integer getAudioSamplerate() {
		return audioSamplerate;
	}


	@Override
	public boolean isForceInheritance() {
		return forceInheritance;
	}


	@Override
	public TranscodingConfiguration getTranscodingConfiguration() {
		return trConfig;
	}


}

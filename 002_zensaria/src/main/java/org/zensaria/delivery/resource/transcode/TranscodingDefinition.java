package org.zensaria.delivery.resource.transcode;

/**
 * Abstraction for a definition of a transcoding configuration to be used when transcoding media
 */
public interface TranscodingDefinition {

	/**
	 * Get a bitrate of transcoded audio
	 */
	public Integer getAudioBitrate();

	/**
	 * Get a samplerate of transcoded audio
	 */
	public Integer getAudioSamplerate();

	/**
	 * Determine if properties that shall be used for transcoding will be taken from requested profile or whether they will be inherited from original media's attributes
	 */
	public boolean isForceInheritance();

	/**
	 * The configuration this definition belongs to. The stream-based strategy reads its
	 * keep-stream-open flag through it.
	 */
	public TranscodingConfiguration getTranscodingConfiguration();
}

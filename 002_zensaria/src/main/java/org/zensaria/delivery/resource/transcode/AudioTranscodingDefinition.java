/*
 * Describes an audio transcoding target: the container to produce, plus a bitrate, sample rate and
 * force-inheritance flag that the constructor writes into the inherited protected fields.
 */
package org.zensaria.delivery.resource.transcode;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.dlna.AudioContainer;

/**
 * Represents an audio transcoding profile
 */
public class AudioTranscodingDefinition extends AbstractTranscodingDefinition {
	private AudioContainer targetContainer;
	/**
	 * The source conditions start empty and are filled through the live list that getMatches
	 * returns.
	 */
	private List<AudioTranscodingMatch> matches = new ArrayList<AudioTranscodingMatch>();

	
	/**
	 * Create new audio transcoding profile
	 * 
	 * @param parentConfig
	 * @param targetContainer
	 * @param audioBitrate
	 * @param audioSamplerate
	 * @param forceInheritance
	 */
	public AudioTranscodingDefinition(TranscodingConfiguration parentConfig, AudioContainer targetContainer, Integer audioBitrate,
			Integer audioSamplerate, boolean forceInheritance) {
		super(parentConfig);
		this.targetContainer = targetContainer;
		this.audioBitrate = audioBitrate;
		this.audioSamplerate = audioSamplerate;
		this.forceInheritance = forceInheritance;
	}

	public AudioContainer getTargetContainer() {
		return targetContainer;
	}

	public List<AudioTranscodingMatch> getMatches() {
		return matches;
	}

}

package org.zensaria.delivery.resource.transcode;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.DisplayAspectRatio;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;

/**
 * Represents a video transcoding profile
 */
public class VideoTranscodingDefinition extends AbstractTranscodingDefinition {
	private VideoContainer targetContainer;
	/**
	 * A null codec means the stream is copied as it is.
	 */
	private VideoCodec targetVideoCodec;
	private AudioCodec targetAudioCodec;
	/**
	 * Null values leave the property of the original media.
	 */
	private Integer maxVideoBitrate;
	private Integer maxHeight;
	private boolean forceStereo;
	private DisplayAspectRatio dar;
	private boolean forceSquarePixels;
	private List<VideoTranscodingMatch> matches = new ArrayList<VideoTranscodingMatch>();

	/**
	 * Create new video transcoding profile
	 * 
	 * @param parentConfig
	 * @param targetContainer
	 * @param targetVideoCodec
	 * @param targetAudioCodec
	 * @param maxVideoBitrate
	 *            in kbit/s
	 * @param maxHeight
	 * @param audioBitrate
	 *            in kbit/s
	 * @param audioSamplerate
	 *            in Hz
	 * @param forceStereo
	 * @param dar
	 *            display aspect ratio of the output, null keeps the original one
	 * @param forceSquarePixels
	 * @param forceInheritance
	 */
	public VideoTranscodingDefinition(TranscodingConfiguration parentConfig, VideoContainer targetContainer, VideoCodec targetVideoCodec, AudioCodec targetAudioCodec,
			Integer maxVideoBitrate, Integer maxHeight, Integer audioBitrate, Integer audioSamplerate, boolean forceStereo, DisplayAspectRatio dar, boolean forceSquarePixels,
			boolean forceInheritance) {
		super(parentConfig);
		this.targetContainer = targetContainer;
		this.targetVideoCodec = targetVideoCodec;
		this.targetAudioCodec = targetAudioCodec;
		this.maxVideoBitrate = maxVideoBitrate;
		this.maxHeight = maxHeight;
		this.audioBitrate = audioBitrate;
		this.audioSamplerate = audioSamplerate;
		this.forceStereo = forceStereo;
		this.dar = dar;
		this.forceSquarePixels = forceSquarePixels;
		this.forceInheritance = forceInheritance;
	}

	public VideoContainer getTargetContainer() {
		return targetContainer;
	}

	public VideoCodec getTargetVideoCodec() {
		return targetVideoCodec;
	}

	public AudioCodec getTargetAudioCodec() {
		return targetAudioCodec;
	}

	public Integer getMaxVideoBitrate() {
		return maxVideoBitrate;
	}

	public Integer getMaxHeight() {
		return maxHeight;
	}

	public boolean isForceStereo() {
		return forceStereo;
	}

	public DisplayAspectRatio getDar() {
		return dar;
	}

	public boolean isForceSquarePixels() {
		return forceSquarePixels;
	}

	public List<VideoTranscodingMatch> getMatches() {
		return matches;
	}

}

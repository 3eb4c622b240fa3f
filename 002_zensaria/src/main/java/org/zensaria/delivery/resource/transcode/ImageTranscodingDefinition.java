package org.zensaria.delivery.resource.transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an image transcoding profile
 */
public class ImageTranscodingDefinition extends AbstractTranscodingDefinition {
	private List<ImageTranscodingMatch> matches = new ArrayList<ImageTranscodingMatch>();

	
	/**
	 * Create new image transcoding profile
	 * 
	 * @param parentConfig
	 * @param forceInheritance
	 */
	public ImageTranscodingDefinition(TranscodingConfiguration parentConfig, boolean forceInheritance) {
		super(parentConfig);
		// Image definitions set no audio values, so audioBitrate and audioSamplerate stay null.
		this.forceInheritance = forceInheritance;
	}


	public List<ImageTranscodingMatch> getMatches() {
		return matches;
	}

}

/*
 * Tests whether a source image fits one rule of an image transcoding definition. The container
 * must equal the rule's exactly, with no ANY wildcard; a null chroma subsampling on the rule
 * accepts any mode, while a set one needs exact equality.
 */
package org.zensaria.delivery.resource.transcode;

import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.SamplingMode;

/**
 * Represents a match of the image category
 */
public class ImageTranscodingMatch {
	private ImageContainer container;
	private SamplingMode chromaSubsampling;


	public ImageTranscodingMatch(ImageContainer container, SamplingMode samplingMode) {
		this.container = container;
		this.chromaSubsampling = samplingMode;
	}


	public boolean matches(ImageContainer container, SamplingMode chromaSubsampling) {
		if (container == this.container && (this.chromaSubsampling == null || chromaSubsampling == this.chromaSubsampling)) {
			return true;
		} else {
			return false;
		}
	}


	public ImageContainer getContainer() {
		return container;
	}

	public SamplingMode getChromaSubsampling() {
		return chromaSubsampling;
	}

}

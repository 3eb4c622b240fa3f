/*
 * Handles GIF images with only the base strategy's dimension and colour-depth reading: the
 * override delegates to super, and getContainer marks the result as GIF.
 */
package org.zensaria.library.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;

import org.zensaria.dlna.ImageContainer;
import org.zensaria.library.metadata.ImageMetadata;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;

public class GIFExtractionStrategy extends ImageExtractionStrategy {

	@Override
	public void extractMetadata(ImageMetadata metadata, File f) throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, f);
	}

	@Override
	protected ImageContainer getContainer() {
		return ImageContainer.GIF;
	}

}

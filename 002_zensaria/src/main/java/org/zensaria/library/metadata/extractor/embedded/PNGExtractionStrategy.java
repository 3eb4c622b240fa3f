package org.zensaria.library.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;

import org.zensaria.dlna.ImageContainer;
import org.zensaria.library.metadata.ImageMetadata;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;

public class PNGExtractionStrategy extends ImageExtractionStrategy {

	/**
	 * Adds nothing to the base extraction. Only the reported container differs.
	 */
	@Override
	public void extractMetadata(ImageMetadata metadata, File f)
			throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, f);
	}

	@Override
	protected ImageContainer getContainer() {
		return ImageContainer.PNG;
	}

}

/*
 * Marks images as GIF containers. Extraction is the base class's reading of dimensions and colour
 * depth, with nothing GIF-specific added.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;

import org.apache.commons.imaging.common.bytesource.ByteSource;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;

public class GIFExtractionStrategy extends ImageExtractionStrategy {

	@Override
	public void extractMetadata(ImageMetadata metadata, ByteSource byteSource) throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, byteSource);
	}

	@Override
	protected ImageContainer getContainer() {
		return ImageContainer.GIF;
	}

}

/*
 * Passes PNG image extraction straight to ImageExtractionStrategy, differing from it only in the
 * container value it returns through getContainer.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;

import org.apache.commons.imaging.common.bytesource.ByteSource;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;

public class PNGExtractionStrategy extends ImageExtractionStrategy {

	/**
	 * Adds nothing to the base extraction. Only the reported container differs.
	 */
	@Override
	public void extractMetadata(ImageMetadata metadata, ByteSource byteSource)
			throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, byteSource);
	}

	/**
	 * Returns the same PNG container on every call, without looking at the byte source.
	 */
	@Override
	protected ImageContainer getContainer() {
		return ImageContainer.PNG;
	}

}

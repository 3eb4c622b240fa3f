/*
 * Reads the width, height and bits per pixel of an image through Commons Imaging, and records the
 * container type that each subclass returns.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.imaging.ImageInfo;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.bytesource.ByteSource;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImageExtractionStrategy {
	private static final Logger log = LoggerFactory.getLogger(ImageExtractionStrategy.class);

	public void extractMetadata(ImageMetadata metadata, ByteSource byteSource) throws IOException, InvalidMediaFormatException {
		log.debug(String.format("Extracting metadata of image file: %s", byteSource.getFilename()));
		// Each call opens its own stream from the ByteSource and closes it on exit, so subclasses
		// can read the same source again afterwards.
		try (InputStream inputStream = byteSource.getInputStream()) {
			// store image dimensions
			ImageInfo imageInfo = Imaging.getImageInfo(inputStream, byteSource.getFilename());
			if (imageInfo != null) {
				metadata.setWidth(imageInfo.getWidth());
				metadata.setHeight(imageInfo.getHeight());
				metadata.setColorDepth(imageInfo.getBitsPerPixel());
			}
			// The container is set only after the image info was read without error, so a failure
			// leaves it unset.
			metadata.setContainer(getContainer());
		} catch (ImageReadException e) {
			// Read errors and OutOfMemoryError both surface as IOException with the cause kept, so
			// callers handle a single checked failure type.
			throw new IOException(String.format("Cannot read file %s for metadata extraction: %s", byteSource.getFilename(), e.getMessage()), e);
		} catch (OutOfMemoryError e) {
			// to protect from crashes in Commons Imaging library when handling malformed files
			throw new IOException(String.format("Cannot read file %s for metadata extraction because of out-of-memory error", byteSource.getFilename()), e);
		}
		
	}

	protected abstract ImageContainer getContainer();
}

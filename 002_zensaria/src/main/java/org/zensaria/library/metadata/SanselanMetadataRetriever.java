/*
 * Reads embedded metadata from a JPEG, PNG or GIF image into an ImageMetadata object that the
 * caller supplies. The image is wrapped as a Commons Imaging byte source, read either from a local
 * file path or from a stream fetched over HTTP. Its format is then detected from the content, and
 * a strategy for that format fills the metadata object.
 */
package org.zensaria.library.metadata;

import java.io.File;
import java.io.IOException;

import org.apache.commons.imaging.ImageFormat;
import org.apache.commons.imaging.ImageFormats;
import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.bytesource.ByteSource;
import org.apache.commons.imaging.common.bytesource.ByteSourceFile;
import org.apache.commons.imaging.common.bytesource.ByteSourceInputStream;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.local.metadata.extractor.embedded.EmbeddedMetadataExtractor;
import org.zensaria.library.local.metadata.extractor.embedded.GIFExtractionStrategy;
import org.zensaria.library.local.metadata.extractor.embedded.ImageExtractionStrategy;
import org.zensaria.library.local.metadata.extractor.embedded.JPEGExtractionStrategy;
import org.zensaria.library.local.metadata.extractor.embedded.PNGExtractionStrategy;
import org.zensaria.util.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SanselanMetadataRetriever {
	private static final Logger log = LoggerFactory.getLogger(EmbeddedMetadataExtractor.class);

	/**
	 * The local flag decides how imageLocation is read: as a file path when true, or as a URL
	 * fetched through HttpClient when false. For a URL, the location string also serves as the
	 * byte source's file name in messages.
	 */
	public static void retrieveImageMetadata(ImageMetadata md, String imageLocation, boolean local)
			throws InvalidMediaFormatException, IOException {
		ByteSource byteSource = null;
		if (local) {
			byteSource = new ByteSourceFile(new File((imageLocation)));
		} else {
			byteSource = new ByteSourceInputStream(HttpClient.retrieveBinaryStreamFromURL(imageLocation), imageLocation);
		}

		try {
			ImageExtractionStrategy strategy = null;

			// The format comes from the image bytes rather than the file name. A file named .png
			// that holds JPEG data therefore gets the JPEG strategy.
			ImageFormat imageFormat = Imaging.guessFormat(byteSource);
			if (imageFormat == ImageFormats.JPEG) {
				strategy = new JPEGExtractionStrategy();
			} else if (imageFormat == ImageFormats.PNG) {
				strategy = new PNGExtractionStrategy();
			} else if (imageFormat == ImageFormats.GIF) {
				strategy = new GIFExtractionStrategy();
			} else {
				// Any other detected format, including an unknown one, stops here before any
				// extraction runs.
				throw new InvalidMediaFormatException(String.format("File %s has unsupported image format", byteSource.getFilename()));
			}

			strategy.extractMetadata(md, byteSource);
		} catch (ImageReadException e) {
			// Read failures during format detection or extraction are logged and rethrown as
			// InvalidMediaFormatException, so callers handle one failure type. IOException passes
			// through unchanged.
			log.warn(String.format("Cannot read image file %s", imageLocation));
			throw new InvalidMediaFormatException(e.getMessage(), e);
		}
	}
}

package org.zensaria.library.metadata;

import java.io.IOException;

import org.apache.commons.imaging.common.bytesource.ByteSource;
import org.apache.commons.imaging.common.bytesource.ByteSourceArray;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.external.DCRawWrapper;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.local.metadata.extractor.embedded.JPEGExtractionStrategy;

/**
 * Extracts metadata from images using dcraw tool. Two tasks are performed - retrieve image EXIF data for items and extracts embedded thumbnail.
 */
public class DCRawMetadataRetriever {

	/**
	 * @param md
	 *            metadata holder that will be extended with retrieved info
	 * @param imageLocation
	 *            path to image
	 */
	public static void retrieveImageMetadata(ImageMetadata md, String imageLocation, boolean local) throws InvalidMediaFormatException, IOException {
		// Only local files are handled; a remote location fails before dcraw runs.
		if (!local)
			throw new IOException("dcraw doesn't support online images");

		byte[] imageBytes = DCRawWrapper.retrieveThumbnailFromRawFile(imageLocation);
		// A null or empty thumbnail means dcraw could not read the file.
		if ((imageBytes != null) && (imageBytes.length > 0)) {
			ByteSource byteSource = new ByteSourceArray(imageLocation, imageBytes);
			JPEGExtractionStrategy jpegExtractor = new JPEGExtractionStrategy();
			// The embedded thumbnail is parsed as JPEG to fill the metadata, and the location only
			// names the byte source.
			jpegExtractor.extractMetadata(md, byteSource);
			// This is set after extraction, so RAW replaces any container the JPEG step set.
			md.setContainer(ImageContainer.RAW);

			// The same thumbnail bytes are reused as the cover image.
			ImageDescriptor imageDesc = new ImageDescriptor(imageBytes, "image/jpeg");
			md.setCoverImage(imageDesc);
			imageBytes = null;
		} else {
			throw new InvalidMediaFormatException(String.format("Cannot read raw image file %s using dcraw", new Object[] { imageLocation }));
		}
	}
}

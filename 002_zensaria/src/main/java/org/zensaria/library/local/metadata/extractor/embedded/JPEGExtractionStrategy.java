/*
 * Extends the common image extraction with JPEG details. After the base step stores dimensions, a
 * second stream is read for EXIF data to take the capture date and orientation, and a third for
 * chroma subsampling. Failures after the base step are logged or ignored, so the item keeps the
 * dimensions already stored.
 */
package org.zensaria.library.local.metadata.extractor.embedded;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.imaging.ImageReadException;
import org.apache.commons.imaging.Imaging;
import org.apache.commons.imaging.common.bytesource.ByteSource;
import org.apache.commons.imaging.formats.jpeg.JpegImageMetadata;
import org.apache.commons.imaging.formats.tiff.TiffField;
import org.apache.commons.imaging.formats.tiff.constants.ExifTagConstants;
import org.apache.commons.imaging.formats.tiff.constants.TiffTagConstants;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.SamplingMode;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPEGExtractionStrategy extends ImageExtractionStrategy {
	/**
	 * The pattern expects the value wrapped in single quotes, e.g. "'2012:05:03 14:22:10'" parses
	 * to 3 May 2012, 14:22:10.
	 */
	private static DateFormat exifDF = new SimpleDateFormat("''yyyy:MM:dd HH:mm:ss''");
	private static final Logger log = LoggerFactory.getLogger(JPEGExtractionStrategy.class);

	@Override
	public void extractMetadata(ImageMetadata metadata, ByteSource byteSource) throws IOException, InvalidMediaFormatException {
		// A failure in the base step throws out of this method before any EXIF reading starts.
		super.extractMetadata(metadata, byteSource);

		try (InputStream metadataStream = byteSource.getInputStream()) {
			org.apache.commons.imaging.common.ImageMetadata imageMetadata = Imaging.getMetadata(metadataStream, byteSource.getFilename());
			if (imageMetadata != null && imageMetadata instanceof JpegImageMetadata) {
				JpegImageMetadata jpegMetadata = (JpegImageMetadata) imageMetadata;

				// store EXIF date
				TiffField dateField = jpegMetadata.findEXIFValue(ExifTagConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
				// The original capture time is preferred, and the general TIFF DateTime tag is
				// used only when that tag is absent.
				if (dateField == null) {
					dateField = jpegMetadata.findEXIFValue(TiffTagConstants.TIFF_TAG_DATE_TIME);
				}

				// store EXIF rotation if available
				metadata.setExifRotation(getRotation(jpegMetadata));

				// With no date field the date is set to null, overwriting any earlier value. A
				// parse failure jumps to the ParseException catch and skips sampling.
				Date createdDate = (dateField != null) ? exifDF.parse(dateField.getValueDescription()) : null;
				metadata.setDate(createdDate);
			}
			
			// The sampling mode is read from its own stream, and any Exception there records
			// UNKNOWN instead of aborting.
			try (InputStream samplingStream = byteSource.getInputStream()) {
				JPEGSamplingTypeReader.JpegImageParams params = JPEGSamplingTypeReader.getJpegImageData(samplingStream, byteSource.getFilename());
				metadata.setChromaSubsampling(params.getSamplingMode());
			} catch (Exception e) {
				metadata.setChromaSubsampling(SamplingMode.UNKNOWN);
			}
		} catch (ImageReadException e) {
			log.debug(String.format("Cannot read file %s for metadata extraction. Message: %s", byteSource.getFilename(), e.getMessage()));
		} catch (ParseException e) {
			// safe to ignore as we already have the dimensions and date of modification can be used
		} catch (OutOfMemoryError e) {
			// to protect from crashes in Commons Imaging library when handling malformed files
			log.debug(String.format("Cannot get metadata of file %s because of OutOfMemory error. The file is dodgy, but will still be added to the library.", byteSource.getFilename()));
		} catch (IOException e) {
			log.debug(String.format("Cannot read EXIF metadata for file %s. Message: %s", byteSource.getFilename(), e.getMessage()));
		}
	}

	@Override
	protected ImageContainer getContainer() {
		return ImageContainer.JPEG;
	}

	/**
	 * Maps the EXIF orientation value to degrees: 3 gives 180, 6 gives 90 and 8 gives 270, while
	 * any other value or a missing tag gives 0. An ImageReadException from reading the value
	 * reaches extractMetadata's catch.
	 */
	protected Integer getRotation(JpegImageMetadata jpegMetadata) throws ImageReadException {
		TiffField rotation = jpegMetadata.findEXIFValue(TiffTagConstants.TIFF_TAG_ORIENTATION);
		if (rotation != null) {
			if (rotation.getIntValue() == 3) {
				return 180;
			} else if (rotation.getIntValue() == 8) {
				return 270;
			} else if (rotation.getIntValue() == 6) {
				return 90;
			} else {
				return 0;
			}
		} else
			return 0;
	}

}

/*
 * Extends the generic image extraction with EXIF data from JPEG files: the orientation tag becomes
 * a rotation in degrees, and the original date-time tag becomes the item's date. Unlike the base
 * class, failures while reading EXIF are only logged at debug level. The item therefore keeps the
 * dimensions and container already set by super, even when its EXIF part cannot be read.
 */
package org.zensaria.library.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.library.metadata.ImageMetadata;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JPEGExtractionStrategy extends ImageExtractionStrategy {

	/**
	 * The doubled quotes are literal quote characters, so only a description wrapped in single
	 * quotes around the year:month:day hour:minute:second digits parses.
	 */
	private static DateFormat exifDF = new SimpleDateFormat("''yyyy:MM:dd HH:mm:ss''");
	
	private static final Logger log = LoggerFactory.getLogger(JPEGExtractionStrategy.class);

	@Override
	public void extractMetadata(ImageMetadata metadata, File f) throws IOException, InvalidMediaFormatException {
		super.extractMetadata(metadata, f);

		try {
			Date createdDate;
			IImageMetadata imageMetadata = Sanselan.getMetadata(f);
			// Non-JPEG metadata, or none at all, leaves rotation and date unset.
			if (imageMetadata != null && imageMetadata instanceof JpegImageMetadata) {
				JpegImageMetadata jpegMetadata = (JpegImageMetadata) imageMetadata;
				TiffField dateField = jpegMetadata.findEXIFValue(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
				// Rotation is stored before the date is parsed, so it survives a ParseException on
				// the date.
				metadata.setExifRotation(getRotation(jpegMetadata));
				// A date that doesn't match the pattern throws ParseException, which skips
				// the date. A missing tag sets a null date, which the extractor
				// then replaces with the modification time.
				createdDate = dateField != null ? exifDF.parse(dateField.getValueDescription()) : null;
				metadata.setDate(createdDate);
			}
		} catch (ImageReadException e) {
			log.debug(String.format("Cannot read file %s for metadata extraction. Message: %s", f.getAbsoluteFile(), e.getMessage()));
		} catch (ParseException e) {
			log.debug(String.format("Cannot parse EXIF date of file %s. Message: %s", f.getAbsoluteFile(), e.getMessage()));
		} catch (OutOfMemoryError e) {
			log.debug(String.format("Cannot get metadata of file %s because of OutOfMemory error. The file is dodgy, but will still be added to the library.", f.getAbsoluteFile()));
		}
	}

	@Override
	protected ImageContainer getContainer() {
		return ImageContainer.JPEG;
	}
	
	/**
	 * Maps EXIF orientation 3 to 180, 8 to 270 and 6 to 90 degrees. A missing tag or any other
	 * value, e.g. 1, gives 0.
	 */
	protected Integer getRotation(JpegImageMetadata jpegMetadata) throws ImageReadException {
		TiffField rotation = jpegMetadata.findEXIFValue(TiffConstants.EXIF_TAG_ORIENTATION);
	
		if (rotation != null) {
	        if (rotation.getIntValue() == 3)
	            return 180;
	        else if (rotation.getIntValue() == 8)
	            return 270;
	        else if (rotation.getIntValue() == 6)
	            return 90;

			return 0;
		} else
			return 0;
	}
	

}

/*
 * Reads the width, height and bits per pixel of an image file through Sanselan into ImageMetadata
 * and stamps it with the container that the subclass returns from getContainer. Subclasses that
 * need more fields, such as the JPEG strategy, call this method first and then add to the same
 * metadata object.
 */
package org.zensaria.library.metadata.extractor.embedded;

import java.io.File;
import java.io.IOException;

import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;
import org.zensaria.dlna.ImageContainer;
import org.zensaria.library.metadata.ImageMetadata;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImageExtractionStrategy {

    private static final Logger log = LoggerFactory.getLogger(ImageExtractionStrategy.class);

    public void extractMetadata(ImageMetadata metadata, File f) throws IOException, InvalidMediaFormatException {
        log.debug(String.format("Extracting metadata of image file: %s", f.getAbsolutePath()));

        try {
            ImageInfo imageInfo = Sanselan.getImageInfo(f);
            // When Sanselan returns no info, only the container is set.
            if (imageInfo != null) {
                metadata.setWidth(imageInfo.getWidth());
                metadata.setHeight(imageInfo.getHeight());
                metadata.setColorDepth(imageInfo.getBitsPerPixel());
            }
            metadata.setContainer(getContainer());
        } catch (ImageReadException e) {
            throw new IOException(String.format("Cannot read file %s for metadata extraction", f.getAbsoluteFile()), e);
        } catch (OutOfMemoryError e) {
            throw new IOException(String.format("Cannot read file %s for metadata extraction because of out-of-memory error", f.getAbsoluteFile()), e);
        }
    }

    protected abstract ImageContainer getContainer();

}

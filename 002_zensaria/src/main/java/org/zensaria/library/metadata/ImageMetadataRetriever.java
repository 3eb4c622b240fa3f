/*
 * Fills image metadata by trying SanselanMetadataRetriever first and, only when it rejects the
 * format with InvalidMediaFormatException and dcraw is present, retrying with
 * DCRawMetadataRetriever.
 */
package org.zensaria.library.metadata;

import java.io.IOException;

import org.zensaria.external.DCRawWrapper;
import org.zensaria.library.local.metadata.ImageMetadata;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is responsible for retrieving media file metadata using the combination of Sanselan and DcRaw (if needed)
 */
public class ImageMetadataRetriever {
    private static final Logger log = LoggerFactory.getLogger(ImageMetadataRetriever.class);

    public static void retrieveImageMetadata(ImageMetadata md, String imageLocation, boolean local)
            throws InvalidMediaFormatException, IOException {
        try {
            SanselanMetadataRetriever.retrieveImageMetadata(md, imageLocation, local);
        } catch (InvalidMediaFormatException e) {
            // Without dcraw the exception is swallowed, so the call returns normally and md keeps
            // whatever the first attempt set; IOException from either retriever is not caught.
            if (DCRawWrapper.dcrawPresent()) {
                log.debug("Unknown image format, trying raw format");
                DCRawMetadataRetriever.retrieveImageMetadata(md, imageLocation, local);
            }
        }
    }
}

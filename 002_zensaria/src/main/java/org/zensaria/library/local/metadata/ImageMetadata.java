/*
 * Holds the format, pixel size, colour depth, EXIF rotation and chroma subsampling of one image
 * file, on top of the metadata shared by all local items. merge copies values from another
 * ImageMetadata only into fields that are still null. validateMetadata requires a container, a
 * width and a height. Images get no extra defaults beyond what the superclass fills in.
 */
package org.zensaria.library.local.metadata;

import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.SamplingMode;
import org.zensaria.library.metadata.InvalidMetadataException;

/**
 * Image metadata
 */
public class ImageMetadata extends LocalItemMetadata {

    private ImageContainer container;
    private Integer width;
    private Integer height;
    private Integer colorDepth;
    private Integer exifRotation;
    private SamplingMode chromaSubsampling;


    @Override
    public void merge(LocalItemMetadata additionalMetadata) {
        // A non-image argument is ignored entirely, and the superclass merge is skipped as well.
        if (additionalMetadata instanceof ImageMetadata) {
            ImageMetadata additionalImageMetadata = (ImageMetadata)additionalMetadata;
            super.merge(additionalImageMetadata);

            // Each field is taken from the other item only while this one is null, so values that
            // are already set are never overwritten.
            if (container == null) {
                setContainer(additionalImageMetadata.getContainer());
            }
            if (width == null) {
                setWidth(additionalImageMetadata.getWidth());
            }
            if (height == null) {
                setHeight(additionalImageMetadata.getHeight());
            }
            if (colorDepth == null) {
                setColorDepth(additionalImageMetadata.getColorDepth());
            }
            if (exifRotation == null) {
                setExifRotation(additionalImageMetadata.getExifRotation());
            }
            if (chromaSubsampling == null) {
                setChromaSubsampling(additionalImageMetadata.getChromaSubsampling());
            }
        }
    }

    /**
     * Adds no image-specific defaults; only the superclass defaults are applied.
     */
    @Override
    public void fillInUnknownEntries() {
        super.fillInUnknownEntries();
    }
    
    @Override
    public void validateMetadata() throws InvalidMetadataException {
        super.validateMetadata();

        // Only the first missing value among container, width and height is reported.
        if (container == null) {
            throw new InvalidMetadataException("Unknown image file type.");
        } else if (width == null) {
            throw new InvalidMetadataException("Unknown image width.");
        } else if (height == null) {
            throw new InvalidMetadataException("Unknown image height.");
        }
    }

    public Integer getColorDepth() {
        return colorDepth;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public void setColorDepth(Integer colorDepth) {
        this.colorDepth = colorDepth;
    }

    public ImageContainer getContainer() {
        return container;
    }


    public void setContainer(ImageContainer container) {
        this.container = container;
    }


    public Integer getExifRotation() {
        return exifRotation;
    }


    public void setExifRotation(Integer exifRotation) {
        this.exifRotation = exifRotation;
    }


    public SamplingMode getChromaSubsampling() {
        return chromaSubsampling;
    }


    public void setChromaSubsampling(SamplingMode chromaSubsampling) {
        this.chromaSubsampling = chromaSubsampling;
    }


    /**
     * Includes the inherited title, date, filePath and fileSize, but leaves out exifRotation.
     */
    @Override
    public String toString() {
        return String.format("ImageMetadata [title=%s, date=%s, filePath=%s, fileSize=%s, container=%s, width=%s, height=%s, colorDepth=%s, sampling=%s]",
            title, date, filePath, fileSize,container, width, height, colorDepth, chromaSubsampling);
    }


}

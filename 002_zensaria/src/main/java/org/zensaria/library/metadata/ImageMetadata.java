/*
 * Holds image-specific metadata and defines how image sources combine. merge copies each field
 * from another image instance only while this one's field is still null, so the first source
 * merged wins field by field. No image field receives a placeholder. validateMetadata requires a
 * container, width and height, while colour depth and EXIF rotation are optional.
 */
package org.zensaria.library.metadata;

import org.zensaria.dlna.ImageContainer;

public class ImageMetadata extends ItemMetadata {
    private ImageContainer container;
    private Integer width;
    private Integer height;
    private Integer colorDepth;
    private Integer exifRotation;

    /**
     * A non-image argument is ignored entirely. For example, if this has width 800 and a null
     * height, and the other has 1024 and 768, the result is 800 by 768.
     */
    public void merge(ItemMetadata additionalMetadata) {
        if ((additionalMetadata instanceof ImageMetadata)) {
            ImageMetadata additionalImageMetadata = (ImageMetadata) additionalMetadata;
            super.merge(additionalImageMetadata);
            if (container == null)
                setContainer(additionalImageMetadata.getContainer());
            if (width == null)
                setWidth(additionalImageMetadata.getWidth());
            if (height == null)
                setHeight(additionalImageMetadata.getHeight());
            if (colorDepth == null)
                setColorDepth(additionalImageMetadata.getColorDepth());
            if (exifRotation == null)
                setExifRotation(additionalImageMetadata.getExifRotation());
        }
    }

    /**
     * Adds nothing of its own. A width or height no source found stays null, and validation then
     * rejects the image.
     */
    public void fillInUnknownEntries() {
        super.fillInUnknownEntries();
    }

    /**
     * Base checks run first. The first missing field among container, width and height determines
     * the message.
     */
    public void validateMetadata() throws InvalidMetadataException {
        super.validateMetadata();
        if (container == null) {
            throw new InvalidMetadataException("Unknown image file type.");
        }
        if (width == null) {
            throw new InvalidMetadataException("Unknown image width.");
        }
        if (height == null)
            throw new InvalidMetadataException("Unknown image height.");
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

    /**
     * Leaves out the EXIF rotation and the inherited author.
     */
    public String toString() {
        return String.format(
                "ImageMetadata [title=%s, date=%s, filePath=%s, fileSize=%s, container=%s, width=%s, height=%s, colorDepth=%s]",
                new Object[] { title, date, filePath, Long.valueOf(fileSize), container, width, height, colorDepth });
    }
}

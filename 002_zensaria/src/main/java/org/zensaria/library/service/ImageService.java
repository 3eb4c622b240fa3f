/*
 * Adds, updates and removes images in the library database, and answers paged queries about them.
 * Adding finds or creates the image's folder through FolderService and stores a JPEG thumbnail as
 * a cover image. It then creates the Image row and writes one MetadataDescriptor per metadata
 * file, keyed on the new row's id. Updating keeps the stored file name and folder, replaces all
 * descriptors, and deletes the old thumbnail only after the new one is stored. The list and count
 * methods come in pairs that pass startingIndex and requestedCount straight to the image DAO for
 * paging.
 */
package org.zensaria.library.service;

import java.io.File;
import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.ImageMetadata;
import org.zensaria.library.metadata.extractor.MetadataFile;
import org.zensaria.util.ImageUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageService {
    private static final Logger log = LoggerFactory.getLogger(ImageService.class);


    /**
     * With null metadata only a warning is logged. The repository is used only to resolve the
     * folder for the file's path. The stored file name is the last element of that path, so
     * "/photos/a.jpg" gives "a.jpg".
     */
    public static void addImageToLibrary(ImageMetadata metadata, Repository repository) {
        if (metadata != null) {
            log.debug(String.format("Adding image into database: %s", metadata.getTitle()));
            Long folderId = FolderService.createOrReadFolder(repository, metadata.getFilePath());
            // Can be null when thumbnail creation fails; the image is still saved, just without a
            // thumbnail id.
            Long thumbnailId = createThumbnail(new File(metadata.getFilePath()), metadata.getExifRotation());
            Image image = new Image(metadata.getTitle(), metadata.getContainer(), new File(metadata.getFilePath()).getName(), metadata.getFileSize(),
                    folderId, metadata.getDate());
            image.setWidth(metadata.getWidth());
            image.setHeight(metadata.getHeight());
            image.setColorDepth(metadata.getColorDepth());
            image.setDescription(metadata.getDescription());
            image.setThumbnailId(thumbnailId);
            image.setRotation(metadata.getExifRotation());
            // The id returned here is what every descriptor below refers to, so descriptors can
            // only be written after this call.
            Long mediaItemId = DAOFactory.getImageDAO().create(image);
            // Each metadata file becomes one descriptor holding its extractor type, last updated
            // date and identifier.
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId,
                        metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }
        } else {
            log.warn("Image cannot be added to the library because no metadata has been provided");
        }
    }
    
    /**
     * The image is read first because its folder and thumbnail ids are needed after its row is
     * deleted; if the read returns null, only a warning is logged.
     */
    public static void removeImageFromLibrary(Long mediaItemId) {
        Image image = getImage(mediaItemId);
        if (image != null) {
            log.debug(String.format("Removing image from database: %s", image.getTitle()));
            // Descriptors keyed on this id are deleted before the image row, so none is left
            // pointing at a removed image.
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            DAOFactory.getImageDAO().delete(image.getId());
            // Passes the image's folder so FolderService can clear that folder and its parents;
            // what it keeps is decided there.
            FolderService.removeFolderAndItsParents(image.getFolderId());
            // The Image object read at the start still holds the thumbnail id, so the cover image
            // can be deleted after the row is gone.
            removeThumbnail(image);
        } else {
            log.warn("Image cannot be removed from the library because it cannot be found");
        }
    }
    
    /**
     * The stored row's file name and folder id are carried over, while every other field comes
     * from the new metadata.
     */
    public static void updateImageInLibrary(ImageMetadata metadata, Long mediaItemId) {
        if (metadata != null) {
            log.debug(String.format("Updating image in database: %s", metadata.getTitle()));
            Image image = getImage(mediaItemId);
            // The new thumbnail is created before the old one is deleted at the end; the old id is
            // taken from the image read above.
            Long thumbnailId = createThumbnail(new File(metadata.getFilePath()), metadata.getExifRotation());
            Image updatedImage = new Image(metadata.getTitle(), metadata.getContainer(), image.getFileName(), metadata.getFileSize(),
                    image.getFolderId(), metadata.getDate());
            updatedImage.setId(image.getId());
            updatedImage.setDescription(metadata.getDescription());
            updatedImage.setWidth(metadata.getWidth());
            updatedImage.setHeight(metadata.getHeight());
            updatedImage.setColorDepth(metadata.getColorDepth());
            updatedImage.setThumbnailId(thumbnailId);
            updatedImage.setRotation(metadata.getExifRotation());
            // Storing the update clears the dirty flag, so the item counts as refreshed from its
            // metadata.
            updatedImage.setDirty(false);
            DAOFactory.getImageDAO().update(updatedImage);
            // Descriptors are replaced, not merged: all old ones are deleted and one is created
            // per current metadata file.
            DAOFactory.getMetadataDescriptorDAO().removeMetadataDescriptorsForMedia(mediaItemId);
            for (MetadataFile metadataFile : metadata.getMetadataFiles()) {
                MetadataDescriptor metadataDescriptor = new MetadataDescriptor(metadataFile.getExtractorType(), mediaItemId,
                        metadataFile.getLastUpdatedDate(), metadataFile.getIdentifier());
                DAOFactory.getMetadataDescriptorDAO().create(metadataDescriptor);
            }
            // image still carries the previous thumbnail id, so this deletes the replaced
            // thumbnail and leaves the new one in place.
            removeThumbnail(image);
        } else {
            log.warn("Image cannot be updated in the library because no metadata has been provided");
        }
    }

    public static Image getImage(Long imageId) {
        return DAOFactory.getImageDAO().read(imageId);
    }

    public static List<Image> getListOfImagesForFolder(Long folderId, int startingIndex, int requestedCount) {
        return DAOFactory.getImageDAO().retrieveImagesForFolder(folderId, startingIndex, requestedCount);
    }

    public static int getNumberOfImagesForFolder(Long folderId) {
        return DAOFactory.getImageDAO().retrieveImagesForFolderCount(folderId);
    }

    public static List<Image> getListOfImagesForYear(Integer year, int startingIndex, int requestedCount) {
        return DAOFactory.getImageDAO().retrieveImagesForYear(year, startingIndex, requestedCount);
    }

    public static int getNumberOfImagesForYear(Integer year) {
        return DAOFactory.getImageDAO().retrieveImagesForYearCount(year);
    }

    /**
     * Years and months are paged just like images, each list paired with a count method that gives
     * the paging total.
     */
    public static List<Integer> getListOfImagesCreationYears(int startingIndex, int requestedCount) {
        return DAOFactory.getImageDAO().retrieveImagesCreationYears(startingIndex, requestedCount);
    }

    public static int getNumberOfImagesCreationYears() {
        return DAOFactory.getImageDAO().retrieveImagesCreationYearsCount();
    }

    public static List<Integer> getListOfImagesCreationMonths(Integer year, int startingIndex, int requestedCount) {
        return DAOFactory.getImageDAO().retrieveImagesCreationMonths(year, startingIndex, requestedCount);
    }

    public static int getNumberOfImagesCreationMonths(Integer year) {
        return DAOFactory.getImageDAO().retrieveImagesCreationMonthsCount(year);
    }

    public static List<Image> getListOfImagesForMonthAndYear(Integer month, Integer year, int startingIndex, int requestedCount) {
        return DAOFactory.getImageDAO().retrieveImagesForMonthOfYear(month, year, startingIndex, requestedCount);
    }

    public static int getNumberOfImagesForMonthAndYear(Integer month, Integer year) {
        return DAOFactory.getImageDAO().retrieveImagesForMonthOfYearCount(month, year);
    }

    public static List<Image> getListOfAllImages(int startingIndex, int requestedCount) {
        return DAOFactory.getImageDAO().retrieveAllImages(startingIndex, requestedCount);
    }

    public static int getNumberOfAllImages() {
        return DAOFactory.getImageDAO().retrieveAllImagesCount();
    }

    /**
     * Does nothing when the image has no thumbnail, for example because createThumbnail returned
     * null.
     */
    private static void removeThumbnail(Image image) {
        if (image.getThumbnailId() != null) {
            DAOFactory.getCoverImageDAO().delete(image.getThumbnailId());
        }
    }

    /**
     * Returns the stored cover image id. Any exception while resizing, rotating or storing is
     * logged as a warning and null is returned, so callers save the image without a thumbnail.
     */
    private static Long createThumbnail(File imageFile, Integer requiredRotation) {
        try {
            log.debug("Resizing and storing thumbnail image");
            ImageUtils.ImageContainer resizedImage = ImageUtils.resizeImageAsJPG(imageFile, 160, 160);
            // A null or zero rotation keeps the resized bytes as they are. Otherwise the already
            // resized JPEG bytes are rotated, so the rotation works on the small image.
            if ((requiredRotation != null) && (!requiredRotation.equals(new Integer(0)))) {
                log.debug(String.format("Rotating thumbnail image (%s)", requiredRotation));
                resizedImage = ImageUtils.rotateImage(resizedImage.getImageBytes(), requiredRotation);
            }
            // Width and height are read from the final container, so they describe the image after
            // any rotation.
            CoverImage thumbnail = new CoverImage(resizedImage.getImageBytes(), "image/jpeg", resizedImage.getWidth(), resizedImage.getHeight());
            return DAOFactory.getCoverImageDAO().create(thumbnail);
        } catch (Exception e) {
            log.warn(String.format("Cannot convert image to JPG. Message: %s", e.getMessage()));
        }
        return null;
    }
}

/*
 * Turns a source image into stored cover art with two JPEG sizes. The source is first resized to
 * fit within 320 by 320 and rotated if asked; that result is then resized again to fit within 160
 * by 160. Both byte arrays and their dimensions are stored in one CoverImage row with the declared
 * type image/jpeg. Lookup methods return cover ids for albums, folders, persons and repositories.
 * Any conversion failure is logged and turned into a null result instead of being thrown.
 */
package org.zensaria.library.local.service;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.service.Service;
import org.zensaria.util.ImageUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverImageService implements Service {

    private static final Logger log = LoggerFactory.getLogger(CoverImageService.class);
    public static final int HD_THUMNAIL_WIDTH_MAX = 320;
    public static final int HD_THUMNAIL_HEIGHT_MAX = 320;

    /**
     * Returns the new row id, or null when no image was given or conversion failed, in which case
     * nothing is stored.
     */
    public static Long createCoverImage(ImageDescriptor image, Integer rotation) {
        CoverImage coverImage = prepareCoverImage(image, rotation);
        if (coverImage != null) {
            return DAOFactory.getCoverImageDAO().create(coverImage);
        }

        return null;
    }

    /**
     * The smaller thumbnail is made from the larger one's bytes with no rotation, so a requested
     * rotation is applied once and carries into both. If the helper returns null, for example for
     * empty image data, the next call throws, and the catch below turns that into a null result.
     */
    public static CoverImage prepareCoverImage(ImageDescriptor image, Integer requiredRotation) {
        if (image != null) {
            try {
                ImageDescriptor hdThumbnail = prepareCoverImageThumbnail(image.getImageData(), requiredRotation, 320, 320);
                ImageDescriptor dlnaThumbnail = prepareCoverImageThumbnail(hdThumbnail.getImageData(), null, 160, 160);

                CoverImage coverImage = new CoverImage(dlnaThumbnail.getImageData(), "image/jpeg", dlnaThumbnail.getWidth(), dlnaThumbnail.getHeight(), hdThumbnail.getImageData(), hdThumbnail.getWidth(), hdThumbnail.getHeight());
                return coverImage;
            } catch (Throwable e) {
                log.warn(String.format("Cannot convert/resize art to JPG. Message: %s", new Object[] { e.getMessage() }));
            }
        }

        return null;
    }

    public static Long getMusicAlbumCoverArt(Long albumId) {
        return DAOFactory.getCoverImageDAO().getCoverImageForMusicAlbum(albumId);
    }

    public static Long getFolderCoverArt(Long folderId, MediaFileType fileType) {
        return DAOFactory.getCoverImageDAO().getCoverImageForFolder(folderId, fileType);
    }

    public static Long getPersonCoverArt(Long personId) {
        return DAOFactory.getCoverImageDAO().getCoverImageForPerson(personId);
    }

    public static Long getRepositoryCoverArt(Long repositoryId, MediaFileType fileType) {
        return DAOFactory.getCoverImageDAO().getCoverImageForRepository(repositoryId, fileType);
    }

    /**
     * A null id is ignored, which lets callers pass the thumbnail id of a track that never had
     * one.
     */
    public static void removeCoverImage(Long coverImageId) {
        if (coverImageId != null)
            DAOFactory.getCoverImageDAO().delete(coverImageId);
    }

    /**
     * Returns null for null or zero-length data, or when resizing or rotating throws. Rotation is
     * applied after resizing, and a rotation of null or 0 skips that step.
     */
    private static ImageDescriptor prepareCoverImageThumbnail(byte[] imagedata, Integer requiredRotation, int maxWidth, int maxHeight) {
        if ((imagedata != null) && (imagedata.length > 0))
            try {
                log.debug(String.format("Resizing and storing cover art image for max resolution of %sx%s", new Object[] { Integer.valueOf(maxWidth), Integer.valueOf(maxHeight) }));
                ImageDescriptor resizedImage = ImageUtils.resizeImageAsJPG(imagedata, maxWidth, maxHeight);
                log.debug("Image successfully resized");

                if ((requiredRotation != null) && (!requiredRotation.equals(new Integer(0)))) {
                    log.debug(String.format("Rotating thumbnail image (%s)", new Object[] { requiredRotation }));
                    resizedImage = ImageUtils.rotateImage(resizedImage.getImageData(), requiredRotation);
                }

                return resizedImage;
            } catch (Throwable e) {
                log.warn(String.format("Cannot convert/resize art to JPG. Message: %s", new Object[] { e.getMessage() }));
            }
        return null;
    }
}

/*
 * Turns embedded cover art into stored thumbnails, finds an album's cover through its tracks, and
 * deletes cover rows by id. Album covers are not stored on their own; they are taken from the
 * thumbnail ids of the album's tracks.
 */
package org.zensaria.library.service;

import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.metadata.ImageDescriptor;
import org.zensaria.util.ImageUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoverImageService implements Service {

    private static final Logger log = LoggerFactory.getLogger(CoverImageService.class);

    /**
     * Non-empty image data is re-encoded as JPEG with a 160 by 160 target and stored with the
     * width and height that come out of the resize, so every call creates a new row. Null or empty
     * data, and any exception while converting or storing, return null. The caller then keeps the
     * track without a thumbnail instead of failing.
     */
    public static Long createCoverImage(ImageDescriptor image) {
        if (image != null && image.getImageData() != null && image.getImageData().length > 0) {
            try {
                log.debug("Resizing and storing cover art image");
                ImageUtils.ImageContainer resizedImage = ImageUtils.resizeImageAsJPG(image.getImageData(), 160, 160);
                log.debug("Image successfully resized");
                CoverImage coverImage = new CoverImage(resizedImage.getImageBytes(), "image/jpeg",
                        resizedImage.getWidth(), resizedImage.getHeight());
                return DAOFactory.getCoverImageDAO().create(coverImage);
            } catch (Exception e) {
                log.warn(String.format("Cannot convert/resize art to JPG. Message: %s", e.getMessage()));
                return null;
            }
        } else
            return null;
    }

    /**
     * Loads all of the album's tracks as one page, from 0 to Integer.MAX_VALUE. It returns the
     * first non-null thumbnail id in the order the DAO returns the tracks, or null when no track
     * has one.
     */
    public static Long getMusicAlbumCoverArt(Long albumId) {
        List<MusicTrack> songs = DAOFactory.getMusicTrackDAO().retrieveMusicTracksForAlbum(albumId, 0,
                Integer.MAX_VALUE);
        for (MusicTrack song : songs) {
            if (song.getThumbnailId() != null)
                return song.getThumbnailId();
        }
        return null;
    }

    public static void removeCoverImage(Long coverImageId) {
        if (coverImageId != null) {
            DAOFactory.getCoverImageDAO().delete(coverImageId);
        }
    }

}

/*
 * Converts JPEG library images into smaller JPEGs sized for the JPEG_SM, JPEG_MED or JPEG_LRG
 * profiles and wraps the bytes for delivery. transcode first checks a single-entry
 * TranscodingCache shared by all instances, and calls transcodeImage only on a miss. It then
 * builds the metadata with createImageInfoForProfile, using the real byte count.
 * getMediaInfoForProfile uses the same metadata builder without a size and returns null for an
 * unsupported profile. Both the source and target profiles must be JPEG profiles; anything else is
 * rejected.
 */
package org.zensaria.delivery.transcode;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.zensaria.delivery.DeliveryContainer;
import org.zensaria.delivery.ImageMediaInfo;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.service.MediaService;
import org.zensaria.profile.Profile;
import org.zensaria.util.ImageUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transcoding engine for image items. It currently transcodes only JPEG images into lower-quality JPEGs.
 * 
 */
public class ImageTranscodingEngine implements TranscodingEngine<ImageMediaInfo> {
	private static final Logger log = LoggerFactory.getLogger(ImageTranscodingEngine.class);
	/**
	 * Both the source and target profiles must be in this list; the same membership test guards
	 * createImageInfoForProfile and transcodeImage.
	 */
	private List<MediaFormatProfile> JPEG_PROFILES = Arrays.asList(MediaFormatProfile.JPEG_LRG, MediaFormatProfile.JPEG_MED, MediaFormatProfile.JPEG_SM);
	/**
	 * Static, so every engine instance shares one cache and one lock; the cache holds only the
	 * most recent result.
	 */
	private static TranscodingCache transcodingCache = new TranscodingCache();

	/**
	 * Get metadata of the image item for given target profile. This includes for example proper resolution
	 */
	@Override
	public ImageMediaInfo getMediaInfoForProfile(MediaItem image, MediaFormatProfile targetProfile) {
		try {
			// The cast assumes an image item; fileSize is null because the real size is known only
			// after transcoding.
			return createImageInfoForProfile((Image) image, targetProfile, null);
		} catch (UnsupportedMediaFormatProfileException e) {
			log.warn(String.format("Unsupported format for transcoding: %s", e.getMessage()));
			return null;
		}
	}

	/**
	 * Transcode given image into the target profile quality
	 * 
	 * @throws UnsupportedMediaFormatProfileException
	 *             if the profile is not supported for the image item
	 * @throws IOException
	 *             if the image file cannot be found or read
	 */
	@Override
	public DeliveryContainer transcode(MediaItem mediaItem, MediaFormatProfile targetProfile, Profile rendererProfile)
			throws UnsupportedMediaFormatProfileException, IOException {
		byte[] transcodedImageBytes = null;
		// Checking and filling the cache under one lock stops another thread from replacing the
		// entry between isInCache and getCachedBytes. It also makes concurrent requests wait while
		// a transcode is in progress.
		synchronized (transcodingCache) {
			if (transcodingCache.isInCache(mediaItem.getId(), targetProfile)) {
				transcodedImageBytes = transcodingCache.getCachedBytes();
			} else {
				transcodedImageBytes = transcodeImage((Image) mediaItem, targetProfile);
				transcodingCache.storeInCache(mediaItem.getId(), targetProfile, transcodedImageBytes);
			}
		}

		// The size reported is the length of the transcoded bytes, and the MIME type comes from
		// the renderer profile for the target format.
		DeliveryContainer container = new DeliveryContainer(new ByteArrayInputStream(transcodedImageBytes), createImageInfoForProfile((Image) mediaItem,
				targetProfile, Long.valueOf(transcodedImageBytes.length)), rendererProfile.getMimeType(targetProfile));
		return container;
	}

	private ImageMediaInfo createImageInfoForProfile(Image originalImage, MediaFormatProfile targetProfile, Long fileSize)
			throws UnsupportedMediaFormatProfileException {
		MediaFormatProfile originalProfile = originalImage.getMediaFormatProfile();
		if ((JPEG_PROFILES.contains(originalProfile)) && (JPEG_PROFILES.contains(targetProfile))) {
			int maxWidth = 0;
			int maxHeight = 0;
			// These bounding boxes must match the sizes passed to resizeImageAsJPG in
			// transcodeImage, so the advertised width and height agree with the delivered bytes.
			// For example, a JPEG_SM request gets the 640x480 box, and
			// ImageUtils.getResizedDimensions fits the original size into it.
			if (targetProfile == MediaFormatProfile.JPEG_SM) {
				maxWidth = 640;
				maxHeight = 480;
			} else if (targetProfile == MediaFormatProfile.JPEG_MED) {
				maxWidth = 1024;
				maxHeight = 768;
			} else {
				// JPEG_LRG is the only member of JPEG_PROFILES left at this point.
				maxWidth = 4096;
				maxHeight = 4096;
			}
			Dimension newDimension = ImageUtils.getResizedDimensions(originalImage.getWidth(), originalImage.getHeight(), maxWidth, maxHeight);
			ImageMediaInfo mediaInfo = new ImageMediaInfo(originalImage.getId(), targetProfile, fileSize, (int) newDimension.getWidth(),
					(int) newDimension.getHeight(), true);
			return mediaInfo;
		} else {
			throw new UnsupportedMediaFormatProfileException("Only JPEG files can be transcoded at the moment");
		}
	}

	private byte[] transcodeImage(Image originalImage, MediaFormatProfile targetProfile) throws UnsupportedMediaFormatProfileException, IOException {
		File originalImageFile = MediaService.getFile(originalImage.getId());
		// A missing file raises FileNotFoundException rather than the profile exception, so
		// callers can tell a missing source from an unsupported format.
		if (originalImageFile.exists()) {
			// verify that profiles are properly handled
			MediaFormatProfile originalProfile = originalImage.getMediaFormatProfile();
			if ((JPEG_PROFILES.contains(originalProfile)) && (JPEG_PROFILES.contains(targetProfile))) {
				// transcode
				if (targetProfile == MediaFormatProfile.JPEG_SM) {
					return ImageUtils.resizeImageAsJPG(originalImageFile, 640, 480).getImageBytes();
				} else if (targetProfile == MediaFormatProfile.JPEG_MED) {
					return ImageUtils.resizeImageAsJPG(originalImageFile, 1024, 768).getImageBytes();
				} else if (targetProfile == MediaFormatProfile.JPEG_LRG) {
					return ImageUtils.resizeImageAsJPG(originalImageFile, 4096, 4096).getImageBytes();
				} else {
					throw new UnsupportedMediaFormatProfileException(String.format("Unsupported transcoding profile requested: %s",
							new Object[] { targetProfile.toString() }));
				}
			} else {
				throw new UnsupportedMediaFormatProfileException("Only JPEG files can be transcoded at the moment");
			}
		} else {
			throw new FileNotFoundException(String.format("Image cannot be transcoded because file %s doesn't exist",
					new Object[] { originalImageFile.getAbsolutePath() }));
		}
	}

}

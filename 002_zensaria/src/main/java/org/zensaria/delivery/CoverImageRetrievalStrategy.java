/*
 * Delivers cover images for media items as in-memory streams. Both public entry points load the
 * cover through retrieveCoverImage, which picks the local media service or the online item service
 * by resource id, and then share the private retrieveResourceInfo. The HD bytes are used only when
 * the renderer profile asks for HD thumbnails and the cover has HD data. Because the same isHD
 * test decides the bytes and the reported size, width and height, the described resource and the
 * delivered stream stay consistent.
 */
package org.zensaria.delivery;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.ThumbnailResolution;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.online.OnlineItemService;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve an image cover
 */
public class CoverImageRetrievalStrategy implements ResourceRetrievalStrategy {
	private static final Logger log = LoggerFactory.getLogger(CoverImageRetrievalStrategy.class);

	@Override
	public DeliveryContainer retrieveResource(Long coverImageId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Double timeOffsetInSeconds,
			Double durationInSeconds, Client client, boolean markAsRead) throws FileNotFoundException, IOException {
		// A missing cover raises FileNotFoundException before anything else is done.
		CoverImage coverImage = retrieveCoverImage(coverImageId);
		ThumbnailResolution resolution = client.getRendererProfile().getThumbnailsResolution();
		boolean useHD = isHD(coverImage, resolution);
		log.debug(String.format("Retrieving Cover image (%s) with id %s", (useHD ? "HD" : "SD"), coverImageId));
		ResourceInfo resourceInfo = retrieveResourceInfo(coverImage, selectedVersion, resolution);
		// The image bytes are wrapped directly, so the stream length equals the fileSize reported
		// in resourceInfo.
		DeliveryContainer container = new StreamDeliveryContainer(new ByteArrayInputStream(useHD ? coverImage.getImageBytesHD() : coverImage.getImageBytes()), resourceInfo);
		return container;
	}

	@Override
	public ResourceInfo retrieveResourceInfo(Long coverImageId, MediaFormatProfile selectedVersion, QualityType selectedQuality, String path, Client client)
			throws FileNotFoundException, UnsupportedDLNAMediaFileFormatException, IOException {
		CoverImage coverImage = retrieveCoverImage(coverImageId);
		ThumbnailResolution resolution = client.getRendererProfile().getThumbnailsResolution();
		log.debug(String.format("Retrieving info of Cover image with id %s", coverImageId));
		return retrieveResourceInfo(coverImage, selectedVersion, resolution);
	}

	private ResourceInfo retrieveResourceInfo(CoverImage coverImage, MediaFormatProfile selectedVersion, ThumbnailResolution resolution) throws FileNotFoundException {
		boolean useHD = isHD(coverImage, resolution);
		Long fileSize = new Long(useHD ? coverImage.getImageBytesHD().length : coverImage.getImageBytes().length);
		Integer width = useHD ? coverImage.getWidthHD() : coverImage.getWidth();
		Integer height = useHD ? coverImage.getHeightHD() : coverImage.getHeight();
		// The info always describes a JPEG_TN image of ORIGINAL quality, whatever version was
		// requested, with dimensions taken from the same HD or SD variant as the size.
		ResourceInfo resourceInfo = new ImageMediaInfo(coverImage.getId(), MediaFormatProfile.JPEG_TN, fileSize, width, height, false, coverImage.getMimeType(), QualityType.ORIGINAL);
		return resourceInfo;
	}

	private CoverImage retrieveCoverImage(Long resourceId) throws FileNotFoundException, IOException {
		// The id alone decides where the cover comes from, and each source has its own not-found
		// message.
		if (MediaItem.isLocalMedia(resourceId)) {
			CoverImage coverImage = MediaService.getCoverImage(resourceId);
			if (coverImage == null) {
				throw new FileNotFoundException(String.format("Cover image %s cannot be found", resourceId));
			}
			return coverImage;
		} else {
			CoverImage coverImage = OnlineItemService.findThumbnail(resourceId);
			if (coverImage == null) {
				throw new FileNotFoundException(String.format("Cover image for feed item %s cannot be found", resourceId));
			}
			return coverImage;
		}
	}

	/**
	 * Falls back to the SD bytes when HD is requested but the cover has no HD data.
	 */
	private boolean isHD(CoverImage coverImage, ThumbnailResolution resolution) {
		return (resolution == ThumbnailResolution.HD) && (coverImage.getImageBytesHD() != null);
	}

}

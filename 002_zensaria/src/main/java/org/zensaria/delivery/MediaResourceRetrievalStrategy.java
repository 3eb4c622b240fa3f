/*
 * Resolves a numeric media item id into a typed image, music track or video and hands it to the
 * matching delivery engine, either to stream it or to describe it. Both instance methods check the
 * requested format version first, then call loadMediaItem, and branch on the file type. Any type
 * that is not image or audio falls into the video branch. Local items are re-read through their
 * type-specific service to get the concrete subclass. Online items are converted from their stored
 * record and already have the right class, so they are simply cast.
 */
package org.zensaria.delivery;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.zensaria.delivery.resource.AudioDeliveryEngine;
import org.zensaria.delivery.resource.ImageDeliveryEngine;
import org.zensaria.delivery.resource.VideoDeliveryEngine;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.OnlineItemService;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.profile.DeliveryQuality;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ContentDirectoryEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaResourceRetrievalStrategy implements ResourceRetrievalStrategy {
	private static final Logger log = LoggerFactory.getLogger(MediaResourceRetrievalStrategy.class);

	/**
	 * Lists delivery info for each format the renderer profile allows. A local item passed in may
	 * be a plain MediaItem, so it is reloaded by id as its concrete type; an online item is cast
	 * directly, so it must already be an Image, MusicTrack or Video instance.
	 */
	public static List<? extends ResourceInfo> getMediaInfoForAvailableProfiles(MediaItem mediaItem, Profile rendererProfile) {
		boolean isLocalMedia = mediaItem.isLocalMedia();
		if (mediaItem.getFileType() == MediaFileType.IMAGE) {
			Image image = isLocalMedia ? ImageService.getImage(mediaItem.getId()) : (Image) mediaItem;
			return ImageDeliveryEngine.getInstance().getMediaInfoForProfile(image, rendererProfile);
		} else if (mediaItem.getFileType() == MediaFileType.AUDIO) {
			MusicTrack track = isLocalMedia ? AudioService.getSong(mediaItem.getId()) : (MusicTrack) mediaItem;
			return AudioDeliveryEngine.getInstance().getMediaInfoForProfile(track, rendererProfile);
		} else {
			Video video = isLocalMedia ? VideoService.getVideo(mediaItem.getId()) : (Video) mediaItem;
			return VideoDeliveryEngine.getInstance().getMediaInfoForProfile(video, rendererProfile);
		}
	}

	/**
	 * Never returns null. A local id is read as a generic item and then re-read by its
	 * type-specific service, while an online id is looked up and converted; either path can end
	 * with no item.
	 */
	public static MediaItem loadMediaItem(Long mediaItemId) throws FileNotFoundException {
		MediaItem mediaItem = null;

		boolean localMedia = MediaItem.isLocalMedia(mediaItemId);
		log.debug(String.format("Getting information about media item %s (%s)", new Object[] { mediaItemId, localMedia ? "local" : "online" }));
		if (localMedia) {
			// The generic read only supplies the file type; the typed reload below replaces this
			// object so later casts to Image, MusicTrack or Video succeed.
			mediaItem = MediaService.readMediaItemById(mediaItemId);
			if (mediaItem != null) {
				if (mediaItem.getFileType() == MediaFileType.IMAGE) {
					mediaItem = ImageService.getImage(mediaItem.getId());
				} else if (mediaItem.getFileType() == MediaFileType.AUDIO) {
					mediaItem = AudioService.getSong(mediaItem.getId());
				} else {
					mediaItem = VideoService.getVideo(mediaItem.getId());
				}
			}
		} else {
			// The same MediaItem.isLocalMedia(id) test used above routes this id to the online
			// item store instead of the local library.
			OnlineItem onlineItem = OnlineItemService.findOnlineItemById(mediaItemId);
			if (onlineItem != null) {
				mediaItem = onlineItem.toMediaItem();
			}
		}
		// An unknown id, or a typed lookup returning null, is reported as a missing file rather
		// than returned as null.
		if (mediaItem == null) {
			throw new FileNotFoundException(String.format("Media item %s cannot be found", new Object[] { mediaItemId }));
		}
		return mediaItem;
	}

	/**
	 * A null version is rejected before any lookup, so no media is loaded for an incomplete
	 * request. Errors from the engines propagate, in which case the item is not marked as read.
	 */
	public DeliveryContainer retrieveResource(Long mediaItemId, MediaFormatProfile selectedVersion, DeliveryQuality.QualityType qualityType, String filePath,
			Double startTimeOffset, Double durationInSeconds, Client client, boolean markMediaItemAsRead) throws FileNotFoundException, IOException,
			UnsupportedDLNAMediaFileFormatException {
		if (selectedVersion == null) {
			throw new FileNotFoundException("The request did not provide required version of the resource");
		}

		MediaItem mediaItem = loadMediaItem(mediaItemId);
		boolean isLocalMedia = mediaItem.isLocalMedia();

		DeliveryContainer deliveryContainer = null;
		if (mediaItem.getFileType() == MediaFileType.IMAGE) {
			// Images have no time dimension, so the start offset and duration are passed as null.
			deliveryContainer = ImageDeliveryEngine.getInstance().deliver((Image) mediaItem, selectedVersion, qualityType, null, null, client);
		} else if (mediaItem.getFileType() == MediaFileType.AUDIO) {
			deliveryContainer = AudioDeliveryEngine.getInstance().deliver((MusicTrack) mediaItem, selectedVersion, qualityType, startTimeOffset,
					durationInSeconds, client);
		} else {
			deliveryContainer = VideoDeliveryEngine.getInstance().deliver((Video) mediaItem, selectedVersion, qualityType, startTimeOffset, durationInSeconds,
					client);
		}

		// Only local audio and video are marked as played, and only when the caller asks, after
		// the delivery container exists. The content directory is then told to evict items after
		// play.
		if ((isLocalMedia) && (markMediaItemAsRead) && (mediaItem.getFileType() != MediaFileType.IMAGE)) {
			MediaService.markMediaItemAsRead(mediaItemId);
			ContentDirectoryEngine cds = ContentDirectoryEngine.getInstance();
			cds.evictItemsAfterPlay();
		}

		return deliveryContainer;
	}

	/**
	 * Mirrors retrieveResource but returns format information without building a delivery
	 * container; the client must be non-null because its renderer profile is read.
	 */
	public ResourceInfo retrieveResourceInfo(Long mediaItemId, MediaFormatProfile selectedVersion, DeliveryQuality.QualityType qualityType, String file,
			Client client) throws FileNotFoundException, UnsupportedDLNAMediaFileFormatException, IOException {
		if (selectedVersion == null) {
			throw new FileNotFoundException("The request did not provide required version of the resource");
		}

		MediaItem mediaItem = loadMediaItem(mediaItemId);
		Profile rendererProfile = client.getRendererProfile();

		if (mediaItem.getFileType() == MediaFileType.IMAGE) {
			return ImageDeliveryEngine.getInstance().getMediaInfoForMediaItem((Image) mediaItem, selectedVersion, qualityType, rendererProfile);
		}
		if (mediaItem.getFileType() == MediaFileType.AUDIO) {
			return AudioDeliveryEngine.getInstance().getMediaInfoForMediaItem((MusicTrack) mediaItem, selectedVersion, qualityType, rendererProfile);
		}
		return VideoDeliveryEngine.getInstance().getMediaInfoForMediaItem((Video) mediaItem, selectedVersion, qualityType, rendererProfile);
	}
}

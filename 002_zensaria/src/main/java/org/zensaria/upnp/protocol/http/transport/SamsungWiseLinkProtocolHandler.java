/*
 * Adds Samsung-specific headers and image routing on top of the DLNA protocol handler.
 * handleResponse lets the parent fill the response headers first. On HEAD requests that ask for
 * caption info, it then adds a subtitle URL for local videos. On any method that asks for media
 * info, it adds the duration in milliseconds. getRequestedResourceDescription sends small-JPEG
 * requests for images whose own profile is different to the item's thumbnail URL, resolved again
 * through the parent. getImageResource loads that image from the local library or from online
 * items.
 */
package org.zensaria.upnp.protocol.http.transport;

import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.zensaria.delivery.AudioMediaInfo;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.ResourceDeliveryProcessor;
import org.zensaria.delivery.ResourceInfo;
import org.zensaria.delivery.VideoMediaInfo;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.MediaFormatProfileResolver;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.OnlineItemService;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.upnp.service.contentdirectory.classes.InvalidResourceException;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.service.contentdirectory.command.ResourceValuesBuilder;

public class SamsungWiseLinkProtocolHandler extends DLNAProtocolHandler {

	@Override
	public void handleResponse(Map<String, String> requestHeaders, Map<String, Object> responseHeaders, ResourceDeliveryProcessor.HttpMethod httpMethod,
			ProtocolVersion requestHttpVersion, ResourceInfo mediaFileResourceInfo, Integer protocolInfoIndex, TransferMode transferMode, Client client,
			Long streamSize, RangeHeaders range) throws HttpResponseCodeException {
		// The parent runs first, so any header put below is added to, or replaces, what the parent
		// wrote under the same key.
		super.handleResponse(requestHeaders, responseHeaders, httpMethod, requestHttpVersion, mediaFileResourceInfo, protocolInfoIndex, transferMode, client,
				streamSize, range);

		if (httpMethod == ResourceDeliveryProcessor.HttpMethod.HEAD) {
			// The value is trimmed before the comparison, so " 1 " also turns caption info on.
			String captionInfoHeader = requestHeaders.get("getCaptionInfo.sec");
			if ((captionInfoHeader != null) && captionInfoHeader.trim().equals("1")) {
				// Only local videos get captions; online videos and other media skip this whole
				// branch.
				if ((mediaFileResourceInfo instanceof VideoMediaInfo) && (MediaItem.isLocalMedia(mediaFileResourceInfo.getResourceId()))) {
					Video video = VideoService.getVideo(mediaFileResourceInfo.getResourceId());
					// Null means there is no subtitle resource for this video and renderer
					// profile, and then no caption header is sent.
					Resource subResource = ResourceValuesBuilder.generateSubtitlesResource(video, client.getRendererProfile());

					if (subResource != null) {
						try {
							// The URL is built from the client's host info, so the renderer gets
							// an address it can reach.
							responseHeaders.put("CaptionInfo.sec", subResource.getGeneratedURL(client.getHostInfo()));
						} catch (InvalidResourceException e) {
							// An invalid subtitle resource is only logged, and the response goes
							// on without the caption header.
							log.warn("Cannot set caption resource, because the subtitles resource is invalid.");
						}
					}
					// This runs for every local video in this branch, whether or not a caption
					// header was added.
					storeContentFeatures(responseHeaders, mediaFileResourceInfo, protocolInfoIndex, client);
				}

			}
		}

		// Unlike the caption request, media info is answered for any HTTP method, not only HEAD.
		String mediaInfoHeader = requestHeaders.get("getMediaInfo.sec");
		if ((mediaInfoHeader != null) && mediaInfoHeader.trim().equals("1")) {
			if ((mediaFileResourceInfo instanceof VideoMediaInfo) || (mediaFileResourceInfo instanceof AudioMediaInfo)) {
				Integer durationInSeconds = mediaFileResourceInfo.getDuration();
				// A live stream with no known duration is given 18000 seconds, which becomes
				// "SEC_Duration=18000000;".
				if ((durationInSeconds == null) && mediaFileResourceInfo.isLive()) {
					durationInSeconds = Integer.valueOf(18000);
				}
				// A non-live item with no duration gets no MediaInfo header at all.
				if (durationInSeconds != null) {
					// Seconds are converted to milliseconds; for example, 95 gives
					// "SEC_Duration=95000;".
					responseHeaders.put("MediaInfo.sec", String.format("SEC_Duration=%s;", durationInSeconds * 1000));
				}
			}
		}
	}

	@Override
	public RequestedResourceDescriptor getRequestedResourceDescription(String requestUri, Client client)
			throws InvalidResourceRequestException, FileNotFoundException {
		// The parent parses the URI first, and its descriptor is returned unchanged unless every
		// rerouting condition below holds.
		RequestedResourceDescriptor originalDescriptor = super.getRequestedResourceDescription(requestUri, client);

		// Only media-item requests whose target profile name equals JPEG_SM's string form are
		// considered.
		if ((originalDescriptor.getResourceType() == Resource.ResourceType.MEDIA_ITEM) && (originalDescriptor.getTargetProfileName() != null)
				&& (originalDescriptor.getTargetProfileName().equals(MediaFormatProfile.JPEG_SM.toString()))) {
			Image image = getImageResource(originalDescriptor);

			if (image != null) {
				try {
					// The first resolved profile is treated as the image's native profile; if that
					// is already JPEG_SM, the original request is served as it is.
					MediaFormatProfile normalImageProfile = MediaFormatProfileResolver.resolve(image).get(0);

					if (normalImageProfile == MediaFormatProfile.JPEG_SM) {
						return originalDescriptor;
					}
					Resource coverImageResource = ResourceValuesBuilder.generateThumbnailResource(image, null);
					if (coverImageResource == null) {
						return originalDescriptor;
					}
					log.debug("Routing the image request to cover image request");
					try {
						String coverImageUrl = coverImageResource.getGeneratedURL(client.getHostInfo());
						// The thumbnail URL goes back through the parent's parser, so the returned
						// descriptor describes the thumbnail resource instead of the full image.
						return super.getRequestedResourceDescription(coverImageUrl, client);
					} catch (InvalidResourceException e) {
						// After this warning, control falls through to the final return of the
						// original descriptor.
						log.warn("Cannot set cover image resource, because the image resource is invalid.");
					}
				} catch (UnsupportedDLNAMediaFileFormatException e) {
					return originalDescriptor;
				}
			}
		}

		return originalDescriptor;
	}

	/**
	 * Returns null when an online item is missing or is not an image; a local lookup's result is
	 * returned as it comes back.
	 */
	private Image getImageResource(RequestedResourceDescriptor originalDescriptor) {
		Image image = null;
		if (MediaItem.isLocalMedia(originalDescriptor.getResourceId())) {
			image = ImageService.getImage(originalDescriptor.getResourceId());
		} else {
			OnlineItem onlineItem = OnlineItemService.findOnlineItemById(originalDescriptor.getResourceId());
			if ((onlineItem != null) && (onlineItem.getType() == MediaFileType.IMAGE)) {
				// The cast depends on the IMAGE type check just above.
				image = (Image) onlineItem.toMediaItem();
			}
		}
		return image;
	}
}

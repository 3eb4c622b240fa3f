package org.zensaria.upnp.service.contentdirectory.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zensaria.delivery.AudioMediaInfo;
import org.zensaria.delivery.ImageMediaInfo;
import org.zensaria.delivery.MediaFormatProfileResource;
import org.zensaria.delivery.MediaResourceRetrievalStrategy;
import org.zensaria.delivery.ResourceInfo;
import org.zensaria.delivery.VideoMediaInfo;
import org.zensaria.delivery.subtitles.SubtitlesService;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Video;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.DLNAProtocolAdditionalInfo;
import org.zensaria.upnp.service.contentdirectory.ProtocolInfo;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;

/**
 * Builds the resources of directory objects: the versions of a media item the renderer can get,
 * its thumbnail and its subtitles.
 */
public class ResourceValuesBuilder {

    /**
     * Used for thumbnails when no renderer profile is known. Cover images are always delivered as
     * JPEG_TN.
     */
    private static final ProtocolInfo THUMBNAIL_PROTOCOL_INFO = new ProtocolInfo("image/jpeg",
            Collections.singletonList(new DLNAProtocolAdditionalInfo(MediaFormatProfile.JPEG_TN.toString())));

    /**
     * One resource for each version, quality and protocolInfo the profile lists for the version;
     * protocolInfoIndex is the position of the protocolInfo, 0 being the default. Versions in a
     * manifest format (HLS) become MANIFEST resources. The thumbnail, if any, comes last.
     */
    public static List<Resource> buildResources(MediaItem item, Profile rendererProfile) {
        List<Resource> resources = new ArrayList<Resource>();
        for (ResourceInfo resourceInfo : MediaResourceRetrievalStrategy.getMediaInfoForAvailableProfiles(item, rendererProfile)) {
            MediaFormatProfileResource mediaInfo = (MediaFormatProfileResource) resourceInfo;
            Resource.ResourceType resourceType = mediaInfo.getFormatProfile().isManifestFormat() ? Resource.ResourceType.MANIFEST
                    : Resource.ResourceType.MEDIA_ITEM;
            int protocolInfoIndex = 0;
            for (String protocolInfo : rendererProfile.getResourceProtocolInfo(mediaInfo.getFormatProfile()).getMediaProtocolInfo(
                    mediaInfo.isTranscoded(), mediaInfo.isLive(), item.getFileType(), mediaInfo.getDuration() != null)) {
                Resource resource = new Resource(resourceType, item.getId(), mediaInfo.getFormatProfile(), Integer.valueOf(protocolInfoIndex++),
                        mediaInfo.getQuality(), mediaInfo.isTranscoded());
                resource.setProtocolInfo(protocolInfo);
                resource.setSize(mediaInfo.getFileSize());
                resource.setDuration(mediaInfo.getDuration());
                if (mediaInfo instanceof AudioMediaInfo) {
                    AudioMediaInfo audioInfo = (AudioMediaInfo) mediaInfo;
                    resource.setBitrate(toBytesPerSecond(audioInfo.getBitrate()));
                    resource.setNrAudioChannels(audioInfo.getChannels());
                    resource.setSampleFrequency(audioInfo.getSampleFrequency());
                } else if (mediaInfo instanceof VideoMediaInfo) {
                    VideoMediaInfo videoInfo = (VideoMediaInfo) mediaInfo;
                    resource.setBitrate(toBytesPerSecond(videoInfo.getBitrate()));
                    resource.setResolution(getResolution(videoInfo.getWidth(), videoInfo.getHeight()));
                } else if (mediaInfo instanceof ImageMediaInfo) {
                    ImageMediaInfo imageInfo = (ImageMediaInfo) mediaInfo;
                    resource.setResolution(getResolution(imageInfo.getWidth(), imageInfo.getHeight()));
                    resource.setColorDepth(((Image) item).getColorDepth());
                }
                resources.add(resource);
            }
        }
        Resource thumbnail = generateThumbnailResource(item, rendererProfile);
        if (thumbnail != null) {
            resources.add(thumbnail);
        }
        return resources;
    }

    public static Resource generateThumbnailResource(Long thumbnailId) {
        return createThumbnailResource(thumbnailId, null);
    }

    /**
     * Null when the item has no thumbnail. The profile may be null.
     */
    public static Resource generateThumbnailResource(MediaItem item, Profile rendererProfile) {
        if (item.getThumbnailId() == null) {
            return null;
        }
        return createThumbnailResource(item.getThumbnailId(), rendererProfile);
    }

    /**
     * Null when no subtitles are found for the video or the renderer does not take them as a
     * separate file.
     */
    public static Resource generateSubtitlesResource(Video video, Profile rendererProfile) {
        if (SubtitlesService.isSoftSubsAvailable(video, rendererProfile)) {
            return new Resource(Resource.ResourceType.SUBTITLE, video.getId(), null, null, null, false);
        }
        return null;
    }

    private static Resource createThumbnailResource(Long thumbnailId, Profile rendererProfile) {
        Resource resource = new Resource(Resource.ResourceType.COVER_IMAGE, thumbnailId, MediaFormatProfile.JPEG_TN, Integer.valueOf(0),
                QualityType.ORIGINAL, false);
        ProtocolInfo protocolInfo = rendererProfile != null ? rendererProfile.getResourceProtocolInfo(MediaFormatProfile.JPEG_TN)
                : THUMBNAIL_PROTOCOL_INFO;
        resource.setProtocolInfo(protocolInfo.getProfileProtocolInfo(MediaFileType.IMAGE).iterator().next());
        return resource;
    }

    private static String getResolution(Integer width, Integer height) {
        if (width == null || height == null) {
            return null;
        }
        return width + "x" + height;
    }

    /**
     * The library keeps bitrates in kbit/s, DIDL-Lite wants bytes per second.
     */
    private static Integer toBytesPerSecond(Integer bitrate) {
        return bitrate != null ? Integer.valueOf(bitrate.intValue() * 1000 / 8) : null;
    }
}

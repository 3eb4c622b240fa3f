/*
 * Common metadata for an online item: content URL, media type, technical metadata, cache key, live
 * flag and user agent, plus conversion into a library MediaItem. Subclasses supply the id through
 * generateId, which getId calls lazily and caches until resetId clears it. setMediaType derives
 * the type from a MIME type, falling back to the URL extension. validateMetadata rejects items
 * that lack a URL or a type, and fillInUnknownEntries supplies defaults. toMediaItem builds an
 * Image, MusicTrack or Video depending on the type, and isCompletelyLoaded reports whether enough
 * technical metadata is present for that type.
 */
package org.zensaria.library.online.metadata;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

import org.zensaria.delivery.DeliveryContext;
import org.zensaria.library.entities.Image;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.metadata.MPAARating;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.OnlineItemId;
import org.zensaria.util.FileUtils;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

/**
 * Online item, that is a single URL item or an individual item of a feed or resource container.
 */
public abstract class OnlineItem extends ItemMetadata {
    /**
     * Cached result of generateId; null until getId first runs, and again after resetId.
     */
    private OnlineItemId id;
    // media metadata
    private ImageDescriptor thumbnail;
    private String contentUrl;
    private MediaFileType type;
    /**
     * Starts as an empty instance, but setTechnicalMD can replace it with anything.
     * isCompletelyLoaded tests it for null, while toMediaItem reads it directly, so it must be
     * non-null before conversion.
     */
    private TechnicalMetadata technicalMD = new TechnicalMetadata();
    private String cacheKey;
    private boolean validEssence = true;
    private boolean live = false;
    private String userAgent;

    @Override
    public void validateMetadata()
            throws InvalidMetadataException {
        // The parent's checks run first, so their exceptions come before the URL and type checks
        // here.
        super.validateMetadata();
        if (contentUrl == null) {
            throw new InvalidMetadataException("Unknown feed entry URL.");
        }
        if (type == null) {
            throw new InvalidMetadataException("Unknown feed entry type.");
        }
    }

    @Override
    public void fillInUnknownEntries() {
        if (ObjectValidator.isEmpty(author)) {
            setAuthor("Unknown");
        }
        if (ObjectValidator.isEmpty(title)) {
            setTitle("Unknown");
        }
        if (date == null) {
            setDate(new Date());
        }
        // The cache key falls back to the content URL, which may still be null at this point.
        if (ObjectValidator.isEmpty(cacheKey)) {
            setCacheKey(contentUrl);
        }
    }

    /**
     * The title is set to the online repository name (which is optional), otherwise the item title is used
     */
    public String getDisplayTitle(String repositoryName) {
        // A repository name that ObjectValidator does not treat as empty wins over the item title;
        // otherwise getTitle() is returned.
        if (ObjectValidator.isNotEmpty(repositoryName)) {
            return repositoryName;
        }
        return getTitle();
    }

    /**
     * Converts the object to MediaItem
     */
    public MediaItem toMediaItem() {
        // Each branch attaches this context, built from the item's user agent with the boolean
        // flag false.
        DeliveryContext deliveryContext = new DeliveryContext(false, userAgent);
        if (type == MediaFileType.IMAGE) {
            // The content URL is passed for both URL-like constructor arguments, and the file size
            // comes from the technical metadata.
            Image image = new Image(title, technicalMD.getImageContainer(), contentUrl, contentUrl,
                    technicalMD.getFileSize(), null, null, date);
            image.setHeight(technicalMD.getHeight());
            image.setWidth(technicalMD.getWidth());
            image.setId(getId());
            // Images are marked non-live whatever the live flag says.
            image.setLive(false);
            // The thumbnail reuses the item's own id. getThumbnail can be overridden, so in
            // container items a parent's thumbnail also counts here.
            if (getThumbnail() != null) {
                image.setThumbnailId(image.getId());
            }
            image.setChromaSubsampling(technicalMD.getChromaSubsampling());
            image.setDeliveryContext(deliveryContext);
            return image;
        } else if (type == MediaFileType.AUDIO) {
            MusicTrack track = new MusicTrack(title, technicalMD.getAudioContainer(), contentUrl, contentUrl,
                    technicalMD.getFileSize(), null, null, date);
            track.setId(getId());
            if (getThumbnail() != null) {
                track.setThumbnailId(track.getId());
            }
            track.setBitrate(technicalMD.getBitrate());
            // Duration and sampling rate are converted to Integer through intValue, and a null
            // value stays null.
            track.setDuration(technicalMD.getDuration() != null ? Integer.valueOf(technicalMD.getDuration().intValue())
                    : null);
            track.setSampleFrequency(technicalMD.getSamplingRate() != null
                    ? Integer.valueOf(technicalMD.getSamplingRate().intValue()) : null);
            track.setChannels(technicalMD.getChannels());
            track.setLive(live);
            track.setDeliveryContext(deliveryContext);
            return track;
        } else if (type == MediaFileType.VIDEO) {
            Video video = new Video(title, technicalMD.getVideoContainer(), contentUrl, contentUrl,
                    technicalMD.getFileSize(), null, null, date);
            video.setId(getId());
            if (getThumbnail() != null) {
                video.setThumbnailId(video.getId());
            }
            video.setAudioBitrate(technicalMD.getAudioBitrate());
            video.setAudioCodec(technicalMD.getAudioCodec());
            video.setAudioStreamIndex(technicalMD.getAudioStreamIndex());
            video.setBitrate(technicalMD.getBitrate());
            video.setChannels(technicalMD.getChannels());
            video.setDuration(technicalMD.getDuration() != null ? Integer.valueOf(technicalMD.getDuration().intValue())
                    : null);
            video.setFps(technicalMD.getFps());
            // The video frequency is the sampling rate as stored, without the Integer conversion
            // the audio branch does.
            video.setFrequency(technicalMD.getSamplingRate());
            video.setHeight(technicalMD.getHeight());
            video.setVideoCodec(technicalMD.getVideoCodec());
            video.setVideoStreamIndex(technicalMD.getVideoStreamIndex());
            video.setWidth(technicalMD.getWidth());
            video.setFtyp(technicalMD.getFtyp());
            video.setH264Levels(technicalMD.getH264Levels());
            video.setH264Profile(technicalMD.getH264Profile());
            video.setSar(technicalMD.getSar());
            video.setLive(live);
            video.setDeliveryContext(deliveryContext);
            // Online videos get an unknown MPAA rating.
            video.setRating(MPAARating.UNKNOWN);
            return video;
        }
        // Any other type, or no type, produces null.
        return null;
    }

    /**
     * Set the type of the item based on the mime type and fallback based on extension
     */
    public void setMediaType(String mimeType, String contentUrl) {
        // Both the MIME type and the extension are lower-cased with a locale-safe helper before
        // lookup.
        String normalizedMimeType = StringUtils.localeSafeToLowercase(mimeType);
        String extension = null;
        try {
            // If java.net.URL cannot parse the content URL, including a null one, the extension
            // stays null and only the MIME lookup applies.
            extension = StringUtils.localeSafeToLowercase(FileUtils.getFileExtension(new URL(contentUrl)));
        } catch (MalformedURLException e) {
            // do nothing
        }

        // This overwrites any earlier type. The extension lookup runs only when the MIME lookup
        // yields null, so the type can end up null if both fail.
        this.type = MediaFileType.findMediaFileTypeByMimeType(normalizedMimeType);
        if (type == null && extension != null) {
            this.type = MediaFileType.findMediaFileTypeByExtension(extension);
        }
    }

    /**
     * For non-live HTTP audio and video streams the file size is required as well; otherwise only the container is
     * checked.
     *
     * @return True if this item has all technical metadata set
     */
    public boolean isCompletelyLoaded() {
        // Images always need both the file size and the image container.
        if (type == MediaFileType.IMAGE) {
            return technicalMD != null && technicalMD.getFileSize() != null && technicalMD.getImageContainer() != null;
        } else if (type == MediaFileType.AUDIO) {
            // A non-HTTP URL or a live stream needs only the audio container; otherwise the file
            // size is also required. E.g. a live HTTP stream with a container but no size counts
            // as loaded, while a non-live HTTP file without a size does not.
            return !HttpUtils.isHttpUrl(contentUrl) || live ? technicalMD != null
                    && technicalMD.getAudioContainer() != null : technicalMD != null
                    && technicalMD.getFileSize() != null && technicalMD.getAudioContainer() != null;
        } else if (type == MediaFileType.VIDEO) {
            // Same rule as audio, checked against the video container.
            return !HttpUtils.isHttpUrl(contentUrl) || live ? technicalMD != null
                    && technicalMD.getVideoContainer() != null : technicalMD != null
                    && technicalMD.getFileSize() != null && technicalMD.getVideoContainer() != null;
        }
        // An item with no recognised type never counts as loaded.
        return false;
    }

    /**
     * Builds a new context on each call, with the same arguments as the one toMediaItem attaches.
     */
    public DeliveryContext deliveryContext() {
        DeliveryContext ctx = new DeliveryContext(false, userAgent);
        return ctx;
    }

    protected abstract OnlineItemId generateId();

    protected void resetId() {
        id = null;
    }

    public Long getId() {
        // The first call generates the id, and later calls reuse it until resetId is called.
        if (id == null) {
            id = generateId();
        }
        return id.value();
    }

    public ImageDescriptor getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageDescriptor thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public MediaFileType getType() {
        return type;
    }

    public void setType(MediaFileType type) {
        this.type = type;
    }

    public TechnicalMetadata getTechnicalMD() {
        return technicalMD;
    }

    public void setTechnicalMD(TechnicalMetadata technicalMD) {
        this.technicalMD = technicalMD;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public boolean isValidEssence() {
        return validEssence;
    }

    public void setValidEssence(boolean validEssence) {
        this.validEssence = validEssence;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

}

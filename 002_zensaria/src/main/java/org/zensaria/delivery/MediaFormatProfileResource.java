package org.zensaria.delivery;

import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality;

/**
 * Base class for any resource that delivers media content and requires a format profile
 * 
 */
public abstract class MediaFormatProfileResource extends ResourceInfo {

    /**
     * The format profile the resource is delivered in, as passed by the caller.
     */
    private MediaFormatProfile formatProfile;

    /** Any specific rendering quality setting to be used for this resource */
    private DeliveryQuality.QualityType quality;

    /**
     * Instantiates a new media format profile resource.
     * 
     * @param resourceId
     *            the resource id
     * @param profile
     *            the format profile to use with this resource
     * @param fileSize
     *            the resource file size
     * @param transcoded
     *            whether the resource should be transcoded
     * @param live
     *            whether the resource is live
     * @param duration
     *            the duration of the resource
     * @param mimeType
     *            the MIME type of the resource
     * @param quality
     *            the rendering quality setting to use with this resource
     */
    public MediaFormatProfileResource(Long resourceId, MediaFormatProfile profile, Long fileSize, boolean transcoded,
            boolean live, Integer duration, String mimeType, DeliveryQuality.QualityType quality) {
        // The superclass takes only the id. live, fileSize, transcoded, duration and mimeType are
        // inherited fields assigned directly here.
        super(resourceId);
        this.live = live;
        this.formatProfile = profile;
        this.fileSize = fileSize;
        this.transcoded = transcoded;
        this.duration = duration;
        this.mimeType = mimeType;
        this.quality = quality;
    }

    public MediaFormatProfile getFormatProfile() {
        return formatProfile;
    }

    /**
     * Gets the {@link DeliveryQuality.QualityType} for this resource
     */
    public DeliveryQuality.QualityType getQuality() {
        return quality;
    }

}

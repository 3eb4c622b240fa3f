package org.zensaria.upnp.service.contentdirectory.classes;

import org.zensaria.delivery.DefaultResourceURLGenerator;
import org.zensaria.delivery.HostInfo;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.profile.DeliveryQuality.QualityType;

/**
 * One deliverable version of a directory object (the res element). The resource id is the media
 * item id for media items, manifests and subtitles, and the cover image id for cover images.
 */
public class Resource {

    /**
     * The names are written into resource URLs and read back from them, so they must not change.
     */
    public enum ResourceType {
        MEDIA_ITEM, COVER_IMAGE, SUBTITLE, MANIFEST, SEGMENT
    }

    private ResourceType resourceType;
    private Long resourceId;
    private MediaFormatProfile version;
    /**
     * Position of the protocolInfo among those the renderer profile lists for the version; 0 is
     * the default one.
     */
    private Integer protocolInfoIndex;
    private QualityType quality;
    private boolean transcoded;

    private String protocolInfo;
    private Long size;
    /**
     * In seconds.
     */
    private Integer duration;
    private Integer bitrate;
    private Integer nrAudioChannels;
    private Integer sampleFrequency;
    /**
     * "WxH", e.g. "1920x1080".
     */
    private String resolution;
    private Integer colorDepth;

    public Resource(ResourceType resourceType, Long resourceId, MediaFormatProfile version, Integer protocolInfoIndex, QualityType quality,
            boolean transcoded) {
        this.resourceType = resourceType;
        this.resourceId = resourceId;
        this.version = version;
        this.protocolInfoIndex = protocolInfoIndex;
        this.quality = quality;
        this.transcoded = transcoded;
    }

    /**
     * The only getter of this name, because the DIDL builders call the first method named
     * getGeneratedURL with their HostInfo.
     */
    public String getGeneratedURL(HostInfo hostInfo) throws InvalidResourceException {
        return new DefaultResourceURLGenerator().getGeneratedURL(hostInfo, resourceType, resourceId, version, protocolInfoIndex, quality);
    }

    /**
     * Copy of this resource with another type and quality; all other values are kept.
     */
    public Resource clone(ResourceType resourceType, QualityType quality) {
        Resource resource = new Resource(resourceType, resourceId, version, protocolInfoIndex, quality, transcoded);
        resource.setProtocolInfo(protocolInfo);
        resource.setSize(size);
        resource.setDuration(duration);
        resource.setBitrate(bitrate);
        resource.setNrAudioChannels(nrAudioChannels);
        resource.setSampleFrequency(sampleFrequency);
        resource.setResolution(resolution);
        resource.setColorDepth(colorDepth);
        return resource;
    }

    /**
     * Duration as H+:MM:SS.mmm, e.g. 3725 seconds give "1:02:05.000". Null when the duration is
     * not known.
     */
    public String getDurationFormatted() {
        if (duration == null) {
            return null;
        }
        return String.format("%d:%02d:%02d.000", duration / 3600, (duration % 3600) / 60, duration % 60);
    }

    public ResourceType getResourceType() {
        return resourceType;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public MediaFormatProfile getVersion() {
        return version;
    }

    public Integer getProtocolInfoIndex() {
        return protocolInfoIndex;
    }

    public QualityType getQuality() {
        return quality;
    }

    public boolean isTranscoded() {
        return transcoded;
    }

    public String getProtocolInfo() {
        return protocolInfo;
    }

    public void setProtocolInfo(String protocolInfo) {
        this.protocolInfo = protocolInfo;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public Integer getNrAudioChannels() {
        return nrAudioChannels;
    }

    public void setNrAudioChannels(Integer nrAudioChannels) {
        this.nrAudioChannels = nrAudioChannels;
    }

    public Integer getSampleFrequency() {
        return sampleFrequency;
    }

    public void setSampleFrequency(Integer sampleFrequency) {
        this.sampleFrequency = sampleFrequency;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public Integer getColorDepth() {
        return colorDepth;
    }

    public void setColorDepth(Integer colorDepth) {
        this.colorDepth = colorDepth;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Resource [resourceType=").append(resourceType).append(", resourceId=").append(resourceId).append(", version=")
                .append(version).append(", protocolInfoIndex=").append(protocolInfoIndex).append(", quality=").append(quality)
                .append(", transcoded=").append(transcoded).append(", protocolInfo=").append(protocolInfo).append("]");
        return builder.toString();
    }
}

/*
 * Holds the technical and descriptive metadata of a local video file, on top of what
 * LocalItemMetadata holds. merge fills each field that is still unset from another VideoMetadata
 * and keeps the values already present, so the first source that supplies a value wins.
 * validateMetadata adds one rule to the superclass rules: a container must be known. The H.264
 * levels, embedded subtitles and online identifiers are created with the object and handed out by
 * their getters directly, while the directors, producers and actors lists start null and are only
 * replaced as a whole.
 */
package org.zensaria.library.local.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.H264Profile;
import org.zensaria.dlna.SourceAspectRatio;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.EmbeddedSubtitles;
import org.zensaria.library.local.H264LevelType;
import org.zensaria.library.local.OnlineDBIdentifier;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.util.ObjectValidator;

/**
 * Video file local metadata
 */
public class VideoMetadata extends LocalItemMetadata {

    /**
     * Required by validateMetadata: a null container makes the metadata invalid.
     */
    private VideoContainer container;
    private Integer duration;
    private Integer bitrate;
    private Integer videoBitrate;
    private Integer audioBitrate;
    private Integer width;
    private Integer height;
    /**
     * Kept as a String; merge checks it with ObjectValidator.isEmpty rather than a null check, as
     * it does for videoFourCC, ftyp, genre and seriesName.
     */
    private String fps;
    private Integer frequency;
    private Integer channels;
    private AudioCodec audioCodec;
    private VideoCodec videoCodec;
    private Integer audioStreamIndex;
    private Integer videoStreamIndex;
    private String videoFourCC;
    private String ftyp;
    private SourceAspectRatio sar;
    private H264Profile h264Profile;
    /**
     * Created here and never reassigned, so it is never null; merge copies only the level types it
     * lacks.
     */
    private Map<H264LevelType, String> h264Levels = new HashMap<H264LevelType, String>();
    private TransportStreamTimestamp timestampType;
    /**
     * Never null; merge copies the other object's subtitles only when this list holds none.
     */
    private List<EmbeddedSubtitles> embeddedSubtitles = new ArrayList<EmbeddedSubtitles>();
    private String genre;
    private MPAARating rating;
    /**
     * merge treats UNKNOWN the same as null, so a concrete type from another source can replace
     * it.
     */
    private ContentType contentType;
    private String seriesName;
    private Integer seasonNumber;
    private Integer episodeNumber;
    private ImageDescriptor seriesCoverImage;
    /**
     * Null until set; merge treats null and empty alike and takes the other object's list as it
     * is.
     */
    private List<String> directors;
    private List<String> producers;
    private List<String> actors;
    /**
     * Never null; filled entry by entry, like the level map.
     */
    private Map<OnlineDBIdentifier, String> onlineIdentifiers = new HashMap<OnlineDBIdentifier, String>();

    @Override
    public void merge(LocalItemMetadata additionalMetadata) {
        // Metadata of another kind is ignored as a whole, and then even the superclass fields are
        // not merged.
        if (additionalMetadata instanceof VideoMetadata) {
            VideoMetadata additionalVideoMetadata = (VideoMetadata) additionalMetadata;
            // The superclass fields are merged first, from the same object.
            super.merge(additionalVideoMetadata);

            // Each field below is taken from the other object only when unset here, so a set value
            // is never overwritten: duration 120 here and 125 there stays 120, while a null
            // duration here becomes 125.
            if (container == null) {
                setContainer(additionalVideoMetadata.getContainer());
            }
            if (duration == null) {
                setDuration(additionalVideoMetadata.getDuration());
            }
            if (bitrate == null) {
                setBitrate(additionalVideoMetadata.getBitrate());
            }
            if (videoBitrate == null) {
                setVideoBitrate(additionalVideoMetadata.getVideoBitrate());
            }
            if (audioBitrate == null) {
                setAudioBitrate(additionalVideoMetadata.getAudioBitrate());
            }
            if (width == null) {
                setWidth(additionalVideoMetadata.getWidth());
            }
            if (height == null) {
                setHeight(additionalVideoMetadata.getHeight());
            }
            // Here the check is ObjectValidator.isEmpty instead of a null check.
            if (ObjectValidator.isEmpty(fps)) {
                setFps(additionalVideoMetadata.getFps());
            }
            if (frequency == null) {
                setFrequency(additionalVideoMetadata.getFrequency());
            }
            if (channels == null) {
                setChannels(additionalVideoMetadata.getChannels());
            }
            if (audioCodec == null) {
                setAudioCodec(additionalVideoMetadata.getAudioCodec());
            }
            if (videoCodec == null) {
                setVideoCodec(additionalVideoMetadata.getVideoCodec());
            }
            if (audioStreamIndex == null) {
                setAudioStreamIndex(additionalVideoMetadata.getAudioStreamIndex());
            }
            if (videoStreamIndex == null) {
                setVideoStreamIndex(additionalVideoMetadata.getVideoStreamIndex());
            }
            if (ObjectValidator.isEmpty(videoFourCC)) {
                setVideoFourCC(additionalVideoMetadata.getVideoFourCC());
            }
            if (ObjectValidator.isEmpty(ftyp)) {
                setFtyp(additionalVideoMetadata.getFtyp());
            }
            if (sar == null) {
                setSar(additionalVideoMetadata.getSar());
            }
            if (h264Profile == null) {
                setH264Profile(additionalVideoMetadata.getH264Profile());
            }
            // Map entries are combined: keys already present are kept, the missing ones are copied.
            for (Map.Entry<H264LevelType, String> level : additionalVideoMetadata.getH264Levels().entrySet()) {
                // Keys already present keep their own values: when the other map holds levels for
                // two types and one of them is present here, only the other type is copied.
                if (!h264Levels.containsKey(level.getKey())) {
                    h264Levels.put(level.getKey(), level.getValue());
                }
            }
            if (timestampType == null) {
                setTimestampType(additionalVideoMetadata.getTimestampType());
            }
            // The list is taken only as a whole: if this object already holds any subtitles, none
            // of the other object's subtitles are added.
            if (embeddedSubtitles.isEmpty()) {
                embeddedSubtitles.addAll(additionalVideoMetadata.getEmbeddedSubtitles());
            }
            if (ObjectValidator.isEmpty(genre)) {
                setGenre(additionalVideoMetadata.getGenre());
            }
            if (rating == null) {
                setMPAARating(additionalVideoMetadata.getMPAARating());
            }
            // Replaced even when the other value is null, so an UNKNOWN type becomes null when the
            // other object has none.
            if (contentType == null || contentType == ContentType.UNKNOWN) {
                setContentType(additionalVideoMetadata.getContentType());
            }
            if (ObjectValidator.isEmpty(seriesName)) {
                setSeriesName(additionalVideoMetadata.getSeriesName());
            }
            if (seasonNumber == null) {
                setSeasonNumber(additionalVideoMetadata.getSeasonNumber());
            }
            if (episodeNumber == null) {
                setEpisodeNumber(additionalVideoMetadata.getEpisodeNumber());
            }
            if (seriesCoverImage == null) {
                setSeriesCoverImage(additionalVideoMetadata.getSeriesCoverImage());
            }
            // The other object's list is assigned, not copied, so later changes to it show here
            // too; when both lists are empty, this one may become null.
            if (directors == null || directors.isEmpty()) {
                setDirectors(additionalVideoMetadata.getDirectors());
            }
            if (producers == null || producers.isEmpty()) {
                setProducers(additionalVideoMetadata.getProducers());
            }
            if (actors == null || actors.isEmpty()) {
                setActors(additionalVideoMetadata.getActors());
            }
            // Same rule as the level map: only identifier types missing here are copied.
            for (Map.Entry<OnlineDBIdentifier, String> identifier : additionalVideoMetadata.getOnlineIdentifiers().entrySet()) {
                if (!onlineIdentifiers.containsKey(identifier.getKey())) {
                    onlineIdentifiers.put(identifier.getKey(), identifier.getValue());
                }
            }
        }
    }

    /**
     * Adds nothing to the superclass step, so a video gets only its defaults.
     */
    @Override
    public void fillInUnknownEntries() {
        super.fillInUnknownEntries();
    }

    @Override
    public void validateMetadata() throws InvalidMetadataException {
        // The superclass rules run first, so their exception is the one thrown when both checks
        // fail.
        super.validateMetadata();

        // Without a container the file is not taken as a known video type.
        if (container == null) {
            throw new InvalidMetadataException("Unknown video file type.");
        }
    }

    public VideoContainer getContainer() {
        return container;
    }

    public void setContainer(VideoContainer container) {
        this.container = container;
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

    public Integer getVideoBitrate() {
        return videoBitrate;
    }

    public void setVideoBitrate(Integer videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public Integer getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(Integer audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getFps() {
        return fps;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public Integer getFrequency() {
        return frequency;
    }

    public void setFrequency(Integer frequency) {
        this.frequency = frequency;
    }

    public Integer getChannels() {
        return channels;
    }

    public void setChannels(Integer channels) {
        this.channels = channels;
    }

    public AudioCodec getAudioCodec() {
        return audioCodec;
    }

    public void setAudioCodec(AudioCodec audioCodec) {
        this.audioCodec = audioCodec;
    }

    public VideoCodec getVideoCodec() {
        return videoCodec;
    }

    public void setVideoCodec(VideoCodec videoCodec) {
        this.videoCodec = videoCodec;
    }

    public Integer getAudioStreamIndex() {
        return audioStreamIndex;
    }

    public void setAudioStreamIndex(Integer audioStreamIndex) {
        this.audioStreamIndex = audioStreamIndex;
    }

    public Integer getVideoStreamIndex() {
        return videoStreamIndex;
    }

    public void setVideoStreamIndex(Integer videoStreamIndex) {
        this.videoStreamIndex = videoStreamIndex;
    }

    public String getVideoFourCC() {
        return videoFourCC;
    }

    public void setVideoFourCC(String videoFourCC) {
        this.videoFourCC = videoFourCC;
    }

    public String getFtyp() {
        return ftyp;
    }

    public void setFtyp(String ftyp) {
        this.ftyp = ftyp;
    }

    public SourceAspectRatio getSar() {
        return sar;
    }

    public void setSar(SourceAspectRatio sar) {
        this.sar = sar;
    }

    public H264Profile getH264Profile() {
        return h264Profile;
    }

    public void setH264Profile(H264Profile h264Profile) {
        this.h264Profile = h264Profile;
    }

    /**
     * Returns the internal map itself, so levels are added through it.
     */
    public Map<H264LevelType, String> getH264Levels() {
        return h264Levels;
    }

    public TransportStreamTimestamp getTimestampType() {
        return timestampType;
    }

    public void setTimestampType(TransportStreamTimestamp timestampType) {
        this.timestampType = timestampType;
    }

    /**
     * Returns the internal list itself, so subtitles are added through it.
     */
    public List<EmbeddedSubtitles> getEmbeddedSubtitles() {
        return embeddedSubtitles;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public MPAARating getMPAARating() {
        return rating;
    }

    public void setMPAARating(MPAARating rating) {
        this.rating = rating;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public Integer getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(Integer seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public Integer getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(Integer episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public ImageDescriptor getSeriesCoverImage() {
        return seriesCoverImage;
    }

    public void setSeriesCoverImage(ImageDescriptor seriesCoverImage) {
        this.seriesCoverImage = seriesCoverImage;
    }

    public List<String> getDirectors() {
        return directors;
    }

    public void setDirectors(List<String> directors) {
        this.directors = directors;
    }

    public List<String> getProducers() {
        return producers;
    }

    public void setProducers(List<String> producers) {
        this.producers = producers;
    }

    public List<String> getActors() {
        return actors;
    }

    public void setActors(List<String> actors) {
        this.actors = actors;
    }

    /**
     * Returns the internal map itself, so identifiers are added through it.
     */
    public Map<OnlineDBIdentifier, String> getOnlineIdentifiers() {
        return onlineIdentifiers;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The aspect ratio is printed through getSar() when present and as null otherwise, and the
        // subtitles are printed as a count only.
        builder.append("VideoMetadata [container=").append(container).append(", duration=").append(duration)
                .append(", bitrate=").append(bitrate).append(", videoBitrate=").append(videoBitrate)
                .append(", audioBitrate=").append(audioBitrate).append(", width=").append(width).append(", height=")
                .append(height).append(", fps=").append(fps).append(", frequency=").append(frequency)
                .append(", channels=").append(channels).append(", audioCodec=").append(audioCodec)
                .append(", videoCodec=").append(videoCodec).append(", audioStreamIndex=").append(audioStreamIndex)
                .append(", videoStreamIndex=").append(videoStreamIndex).append(", videoFourCC=").append(videoFourCC)
                .append(", ftyp=").append(ftyp).append(", sar=").append(sar != null ? sar.getSar() : null)
                .append(", h264Profile=").append(h264Profile).append(", h264Levels=").append(h264Levels)
                .append(", timestampType=").append(timestampType).append(", embeddedSubtitles=")
                .append(embeddedSubtitles.size()).append(", genre=").append(genre).append(", rating=").append(rating)
                .append(", contentType=").append(contentType).append(", seriesName=").append(seriesName)
                .append(", seasonNumber=").append(seasonNumber).append(", episodeNumber=").append(episodeNumber)
                .append(", directors=").append(directors).append(", producers=").append(producers)
                .append(", actors=").append(actors).append(", onlineIdentifiers=").append(onlineIdentifiers)
                .append("]");
        return builder.toString();
    }
}

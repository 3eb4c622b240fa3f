/*
 * Holds the tags and stream properties of one audio file, on top of the metadata shared by all
 * local items. merge copies values from another AudioMetadata only into fields that are still
 * unset, so values already present always win. fillInUnknownEntries then puts "Unknown" into the
 * descriptive text fields left blank. validateMetadata rejects items with no container or bitrate.
 * Each of these three methods runs the superclass step first and then handles the audio fields.
 */
package org.zensaria.library.local.metadata;

import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.util.ObjectValidator;

/**
 * Audio file local metadata
 */
public class AudioMetadata extends LocalItemMetadata {

    /**
     * Format of the file; validateMetadata fails when it is null.
     */
    private AudioContainer container;
    private String genre;
    private Integer releaseYear;
    private String album;
    private Integer trackNumber;
    private Integer duration;
    private String albumArtist;
    private String artist;
    private Integer discNumber;
    /**
     * Required like container: a null bitrate makes validateMetadata throw.
     */
    private Integer bitrate;
    private Integer channels;
    private Integer sampleFrequency;

    @Override
    public void merge(LocalItemMetadata additionalMetadata) {
        // An argument that is not AudioMetadata makes the whole call a no-op, including the
        // superclass merge.
        if (additionalMetadata instanceof AudioMetadata) {
            AudioMetadata additionalAudioMetadata = (AudioMetadata)additionalMetadata;
            // Shared fields are merged before the audio-specific ones, with the same rule that
            // existing values are kept.
            super.merge(additionalAudioMetadata);

            if (container == null) {
                setContainer(additionalAudioMetadata.getContainer());
            }
            // Text fields are replaced when ObjectValidator.isEmpty reports them empty, while
            // numeric and container fields are replaced only when null.
            if (ObjectValidator.isEmpty(genre)) {
                setGenre(additionalAudioMetadata.getGenre());
            }
            if (releaseYear == null) {
                setReleaseYear(additionalAudioMetadata.getReleaseYear());
            }
            if (ObjectValidator.isEmpty(album)) {
                setAlbum(additionalAudioMetadata.getAlbum());
            }
            if (trackNumber == null) {
                setTrackNumber(additionalAudioMetadata.getTrackNumber());
            }
            if (duration == null) {
                setDuration(additionalAudioMetadata.getDuration());

            }
            if (ObjectValidator.isEmpty(albumArtist)) {
                setAlbumArtist(additionalAudioMetadata.getAlbumArtist());
            }
            if (ObjectValidator.isEmpty(artist)) {
                setArtist(additionalAudioMetadata.getArtist());
            }
            if (bitrate == null) {
                setBitrate(additionalAudioMetadata.getBitrate());
            }
            if (channels == null) {
                setChannels(additionalAudioMetadata.getChannels());
            }
            if (sampleFrequency == null) {
                setSampleFrequency(additionalAudioMetadata.getSampleFrequency());
            }
            // This goes through setDiscNumber, so a null or too-large disc number from the other
            // item leaves this field unchanged.
            if (discNumber == null) {
                setDiscNumber(additionalAudioMetadata.getDiscNumber());
            }
        }
    }

    @Override
    public void fillInUnknownEntries() {
        super.fillInUnknownEntries();

        if (ObjectValidator.isEmpty(genre)) {
            setGenre("Unknown");
        }
        if (ObjectValidator.isEmpty(album)) {
            setAlbum("Unknown");
        }
        if (ObjectValidator.isEmpty(albumArtist)) {
            // A missing album artist falls back to the track artist when one exists, e.g. artist
            // "X" with no album artist gives album artist "X"; if neither is set, both end up
            // "Unknown".
            if (ObjectValidator.isEmpty(artist)) {
                setAlbumArtist("Unknown");
            } else {
                setAlbumArtist(artist);
            }
        }
        if (ObjectValidator.isEmpty(artist)) {
            setArtist("Unknown");
        }
    }

    @Override
    public void validateMetadata() throws InvalidMetadataException {
        super.validateMetadata();

        // Checks run in order and only the first missing value is reported, so an item lacking
        // both container and bitrate reports only the container.
        if (container == null) {
            throw new InvalidMetadataException("Unknown audio file type.");
        } else if (bitrate == null) {
            throw new InvalidMetadataException("Unknown bit rate.");
        }
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public Integer getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(Integer year) {
        releaseYear = year;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Integer getTrackNumber() {
        return trackNumber;
    }

    public void setTrackNumber(Integer trackNumber) {
        this.trackNumber = trackNumber;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public Integer getChannels() {
        return channels;
    }

    public void setChannels(Integer channels) {
        this.channels = channels;
    }

    public Integer getSampleFrequency() {
        return sampleFrequency;
    }

    public void setSampleFrequency(Integer sampleFrequency) {
        this.sampleFrequency = sampleFrequency;
    }

    public AudioContainer getContainer() {
        return container;
    }

    public void setContainer(AudioContainer container) {
        this.container = container;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public Integer getDiscNumber() {
        return discNumber;
    }

    public void setDiscNumber(Integer discNumber) {
        // Null and any value of Short.MAX_VALUE (32767) or more are silently ignored, keeping the
        // previous value; e.g. 3 is stored, 40000 is dropped, and null cannot clear the field.
        if ((discNumber != null) && (discNumber < Short.MAX_VALUE)) {
            this.discNumber = discNumber;
        }
    }

    /**
     * Lists only the audio fields; none of the superclass fields are included.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AudioMetadata [container=").append(container).append(", genre=").append(genre)
                .append(", releaseYear=").append(releaseYear).append(", album=").append(album).append(", trackNumber=")
                .append(trackNumber).append(", duration=").append(duration).append(", albumArtist=").append(albumArtist)
                .append(", artist=").append(artist).append(", discNumber=").append(discNumber).append(", bitrate=")
                .append(bitrate).append(", channels=").append(channels).append(", sampleFrequency=")
                .append(sampleFrequency).append("]");
        return builder.toString();
    }
}

/*
 * Holds audio-specific metadata on top of the common item fields and defines how sources combine.
 * merge copies a field from another audio instance only while this one's field is still unset:
 * null, or empty for strings. The first source merged therefore wins field by field.
 * fillInUnknownEntries then gives genre, album and album artist an "Unknown" placeholder, and
 * validateMetadata rejects items lacking a container or bitrate.
 */
package org.zensaria.library.metadata;

import org.zensaria.dlna.AudioContainer;
import org.zensaria.util.ObjectValidator;

public class AudioMetadata extends ItemMetadata {
    private AudioContainer container;
    private String genre;
    private Integer releaseYear;
    private String album;
    private Integer trackNumber;
    private Integer duration;
    private String albumArtist;
    private Integer bitrate;
    private Integer channels;
    private Integer sampleFrequency;
    private ImageDescriptor coverImage;

    /**
     * A non-audio argument is ignored entirely, including the common fields. For example, this
     * instance has genre "Rock" and a null bitrate, and the other has "Pop" and 320. The result
     * keeps "Rock" and takes 320.
     */
    public void merge(ItemMetadata additionalMetadata) {
        if ((additionalMetadata instanceof AudioMetadata)) {
            AudioMetadata additionalAudioMetadata = (AudioMetadata) additionalMetadata;
            // Common fields are merged first, using the same first-value-wins rule in the base
            // class.
            super.merge(additionalAudioMetadata);
            if (container == null) {
                setContainer(additionalAudioMetadata.getContainer());
            }
            // Strings are tested with isEmpty, so an empty genre is replaced as well. Numbers and
            // objects are replaced only when null.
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
            if (bitrate == null) {
                setBitrate(additionalAudioMetadata.getBitrate());
            }
            if (channels == null) {
                setChannels(additionalAudioMetadata.getChannels());
            }
            if (sampleFrequency == null) {
                setSampleFrequency(additionalAudioMetadata.getSampleFrequency());
            }
            if (coverImage == null) {
                setCoverImage(additionalAudioMetadata.getCoverImage());
            }
        }
    }

    /**
     * Only the three string fields get placeholders. Numeric fields, container and cover image
     * stay null when no source supplied them.
     */
    public void fillInUnknownEntries() {
        super.fillInUnknownEntries();
        if (ObjectValidator.isEmpty(genre)) {
            setGenre("Unknown");
        }
        if (ObjectValidator.isEmpty(album)) {
            setAlbum("Unknown");
        }
        if (ObjectValidator.isEmpty(albumArtist)) {
            setAlbumArtist("Unknown");
        }
    }

    /**
     * The base checks run first. A missing container or bitrate then rejects the item, and the
     * additions scan logs and skips the file.
     */
    public void validateMetadata() throws InvalidMetadataException {
        super.validateMetadata();
        if (container == null) {
            throw new InvalidMetadataException("Unknown audio file type.");
        }
        if (bitrate == null) {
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

    public ImageDescriptor getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(ImageDescriptor coverImage) {
        this.coverImage = coverImage;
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

    /**
     * Also prints inherited fields. fileSize is boxed with Long.valueOf because it is a primitive
     * long.
     */
    public String toString() {
        return String
                .format("AudioMetadata [album=%s, albumArtist=%s, bitrate=%s, channels=%s, coverImage=%s, duration=%s, genre=%s, releaseYear=%s, trackNumber=%s, author=%s, date=%s, filePath=%s, fileSize=%s, container=%s, title=%s]", new Object[] {
                        album, albumArtist, bitrate, channels, coverImage, duration, genre, releaseYear,
                        trackNumber, author, date, filePath, Long.valueOf(fileSize), container,
                        title });
    }
}

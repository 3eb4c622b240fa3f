/*
 * Audio item that DirectoryObjectBuilder creates for MUSIC_TRACK, adding artists, album and track
 * number to the inherited genre.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

/**
 * Music track element. Each artist becomes its own upnp:artist element.
 */
public class MusicTrack extends AudioItem {

    /**
     * Stored as passed, not copied; each entry becomes its own upnp:artist element.
     */
    protected String[] artist;
    protected String album;
    /**
     * Boxed, so it stays null when no track number is given, because DirectoryObjectBuilder skips
     * null values.
     */
    protected Integer originalTrackNumber;

    public MusicTrack(String id, String title) {
        super(id, title);
    }

    public String[] getArtist() {
        return artist;
    }

    public void setArtist(String[] artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public Integer getOriginalTrackNumber() {
        return originalTrackNumber;
    }

    public void setOriginalTrackNumber(Integer originalTrackNumber) {
        this.originalTrackNumber = originalTrackNumber;
    }
}

/*
 * Audio item adding a genre. MusicTrack extends it, and DirectoryObjectBuilder builds it for
 * AUDIO_ITEM.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

/**
 * Audio item element.
 */
public class AudioItem extends Item {

    protected String genre;

    public AudioItem(String id, String title) {
        super(id, title);
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}

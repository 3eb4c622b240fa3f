/*
 * Maps each UPnP object class to its dotted class name. Names nest, so a subclass name starts with
 * its parent's, e.g. MUSIC_TRACK's starts with AUDIO_ITEM's. Both isContainer and class matching
 * in searches rely on this prefix.
 */
package org.zensaria.upnp.service.contentdirectory.classes;

/**
 * UPnP classes of the directory objects. The definition XML names the constants, and the DIDL
 * output uses getClassName.
 */
public enum ObjectClassType {

    CONTAINER("object.container"),
    GENRE("object.container.genre"),
    MUSIC_GENRE("object.container.genre.musicGenre"),
    STORAGE_FOLDER("object.container.storageFolder"),
    PERSON("object.container.person"),
    MUSIC_ARTIST("object.container.person.musicArtist"),
    PLAYLIST_CONTAINER("object.container.playlistContainer"),
    /**
     * There is no plain album constant, but the name still begins with object.container, so
     * isContainer is true.
     */
    MUSIC_ALBUM("object.container.album.musicAlbum"),
    AUDIO_ITEM("object.item.audioItem"),
    MUSIC_TRACK("object.item.audioItem.musicTrack"),
    VIDEO_ITEM("object.item.videoItem"),
    MOVIE("object.item.videoItem.movie"),
    IMAGE_ITEM("object.item.imageItem"),
    PHOTO("object.item.imageItem.photo");

    private static final String CONTAINER_CLASS_PREFIX = "object.container";

    private String className;

    private ObjectClassType(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    /**
     * True for the eight constants from CONTAINER to MUSIC_ALBUM, for which DirectoryObjectBuilder
     * makes a Container.
     */
    public boolean isContainer() {
        return className.startsWith(CONTAINER_CLASS_PREFIX);
    }
}

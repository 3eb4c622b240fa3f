/*
 * Base for commands that list music albums as containers: it fixes the media type to AUDIO, the
 * supported classes, the single-album lookup, the title and the cover art. The subclasses here
 * supply which albums are listed and how many there are, through retrieveEntityList and
 * retrieveItemCount. AbstractEntityContainerCommand turns each album into a container using these
 * hooks.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.CoverImageService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractEntityContainerCommand;

/**
 * Base for album listings. Each album is a container titled by the album title and shown with its
 * cover art.
 */
public abstract class AbstractAlbumsRetrievalCommand extends AbstractEntityContainerCommand<MusicAlbum> {

    public AbstractAlbumsRetrievalCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // Subclass constructors take no file type, because AUDIO is always passed here.
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.AUDIO,
                idPrefix, startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // Plain containers and storage folders are accepted as well as music albums; a new set is
        // built on each call.
        return new HashSet<>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.MUSIC_ALBUM, ObjectClassType.STORAGE_FOLDER));
    }

    @Override
    protected MusicAlbum retrieveSingleEntity(Long entityId) {
        // The entity id is the album id.
        return AudioService.getMusicAlbum(entityId);
    }

    @Override
    protected String getContainerTitle(MusicAlbum album) {
        return album.getTitle();
    }

    @Override
    protected Long getContainerThumbnailId(MusicAlbum album) {
        // The thumbnail comes from the cover image service by album id, not from the album's own
        // fields.
        return CoverImageService.getMusicAlbumCoverArt(album.getId());
    }

}

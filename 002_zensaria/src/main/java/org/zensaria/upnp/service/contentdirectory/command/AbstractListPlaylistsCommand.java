/*
 * Fills the entity-container template with the playlists that hold media of the file type and are
 * visible to the access group, each titled by its playlist title. Listing and counting use the
 * same filter through PlaylistService, while a single playlist is fetched by id alone. No
 * thumbnail override is given, so the inherited null cover applies.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Playlist;
import org.zensaria.library.local.service.PlaylistService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Lists the playlists holding media of the command's file type.
 */
public abstract class AbstractListPlaylistsCommand extends AbstractEntityContainerCommand<Playlist> {

    public AbstractListPlaylistsCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // Playlists may be announced as plain containers, playlist containers or storage folders.
        return new HashSet<ObjectClassType>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.PLAYLIST_CONTAINER,
                ObjectClassType.STORAGE_FOLDER));
    }

    @Override
    protected List<Playlist> retrieveEntityList() {
        // The service pages the result by startIndex and count.
        return PlaylistService.getListOfPlaylistsWithMedia(fileType, accessGroup, startIndex, count);
    }

    @Override
    protected Playlist retrieveSingleEntity(Long entityId) {
        // The file type and access group are not applied to the single lookup.
        return PlaylistService.getPlaylist(entityId);
    }

    @Override
    public int retrieveItemCount() {
        // Uses the same file type and access group as the listing, so the total matches the pages.
        return PlaylistService.getNumberOfPlaylistsWithMedia(fileType, accessGroup);
    }

    @Override
    protected String getContainerTitle(Playlist playlist) {
        // The container title comes from the playlist's title.
        return playlist.getTitle();
    }
}

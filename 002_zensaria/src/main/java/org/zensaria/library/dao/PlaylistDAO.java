/*
 * Adds playlist queries to the GenericDAO operations for Playlist: lookup by path and by
 * repository, management of ordered playlist items by media item id, and paged retrieval filtered
 * by media file type and access group.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Playlist;
import org.zensaria.library.metadata.MediaFileType;

public abstract interface PlaylistDAO extends GenericDAO<Playlist> {
    public abstract List<Playlist> findAll();

    public abstract boolean isPlaylistPresent(String playlistPath);

    public abstract List<Playlist> getPlaylistsInRepository(Long repositoryId);

    public abstract void removeMediaItemFromPlaylists(Long mediaItemId);

    public abstract void removePlaylistItems(Long playlistId);

    public abstract void addPlaylistItem(Integer itemOrder, Long mediaItemId, Long playlistId);

    public abstract List<Integer> getPlaylistItemIndices(Long playlistId);

    /**
     * Paged by startingIndex and requestedCount, with getPlaylistsWithMediaCount taking the same
     * filters.
     */
    public abstract List<Playlist> retrievePlaylistsWithMedia(MediaFileType fileType, AccessGroup accessGroup, int startingIndex, int requestedCount);

    public abstract int getPlaylistsWithMediaCount(MediaFileType fileType, AccessGroup accessGroup);
}

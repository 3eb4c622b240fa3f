/*
 * Static facade over the playlist DAO for reading, creating, updating and deleting playlists and
 * their ordered item links. Each method fetches the DAO from DAOFactory on every call, and the
 * class holds no state of its own. A playlist is first stored empty with addPlaylistToLibrary, and
 * its entries are then attached one by one through addPlaylistItem with an order value.
 * removePlaylistItems clears those links so they can be rebuilt.
 */
package org.zensaria.library.local.service;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Playlist;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.playlist.ParsedPlaylist;
import org.zensaria.library.service.Service;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaylistService implements Service {
	private static final Logger log = LoggerFactory.getLogger(PlaylistService.class);

	public static Playlist getPlaylist(Long playlistId) {
		return DAOFactory.getPlaylistDAO().read(playlistId);
	}

	public static List<Playlist> getAllPlaylists() {
		return DAOFactory.getPlaylistDAO().findAll();
	}

	/**
	 * Looks the playlist up by the path that FileUtils.getProperFilePath gives for the file, so
	 * the filePath passed to addPlaylistToLibrary must be in the same form for this check to find
	 * it.
	 */
	public static boolean isPlaylistInLibrary(File playlistFile) {
		return DAOFactory.getPlaylistDAO().isPlaylistPresent(FileUtils.getProperFilePath(playlistFile));
	}

	public static void addPlaylistToLibrary(ParsedPlaylist parsedPlaylist, Repository repository, String filePath, Date lastModified) {
		log.debug(String.format("Adding playlist into database: %s", parsedPlaylist.getTitle()));
		// Starts with an empty item set; the parsed entries are not copied here and must be added
		// afterwards with addPlaylistItem.
		Playlist playlist = new Playlist(parsedPlaylist.getTitle(), new HashSet<>(), filePath, lastModified, repository.getId());
		// Flagged false on creation, since no entries are linked to the playlist at this point.
		playlist.setAllItemsFound(false);
		DAOFactory.getPlaylistDAO().create(playlist);
	}

	public static void detetePlaylistAndItems(Long playlistId) {
		DAOFactory.getPlaylistDAO().delete(playlistId);
	}

	public static List<Playlist> getPlaylistsInRepository(Long repositoryId) {
		return DAOFactory.getPlaylistDAO().getPlaylistsInRepository(repositoryId);
	}

	public static void removeMediaItemFromPlaylists(Long mediaItemId) {
		DAOFactory.getPlaylistDAO().removeMediaItemFromPlaylists(mediaItemId);
	}

	public static void updatePlaylist(Playlist transientObject) {
		DAOFactory.getPlaylistDAO().update(transientObject);
	}

	public static void removePlaylistItems(Long playlistId) {
		DAOFactory.getPlaylistDAO().removePlaylistItems(playlistId);
	}

	/**
	 * The order value is passed through unchanged as the item's position; getPlaylistItemIndices
	 * reads these values back for a playlist.
	 */
	public static void addPlaylistItem(Integer order, Long mediaItemId, Long playlistId) {
		DAOFactory.getPlaylistDAO().addPlaylistItem(order, mediaItemId, playlistId);
	}

	public static List<Integer> getPlaylistItemIndices(Long playlistId) {
		return DAOFactory.getPlaylistDAO().getPlaylistItemIndices(playlistId);
	}
	
	public static List<Playlist> getListOfPlaylistsWithMedia(MediaFileType mediaType, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getPlaylistDAO().retrievePlaylistsWithMedia(mediaType, accessGroup, startingIndex, requestedCount);
	}
	
	public static int getNumberOfPlaylistsWithMedia(MediaFileType mediaType, AccessGroup accessGroup) {
		return DAOFactory.getPlaylistDAO().getPlaylistsWithMediaCount(mediaType, accessGroup);
	}
}

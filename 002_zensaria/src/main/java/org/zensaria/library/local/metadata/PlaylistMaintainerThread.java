/*
 * Keeps stored playlists in step with the playlist files found in the repositories, running as a
 * background worker. Each pass first walks every updatable repository for playlist files not
 * stored yet, then waits while file additions are still in progress, then maintains every stored
 * playlist against its file. With automatic refresh on, passes repeat with a sleep of the
 * configured interval between them; otherwise the thread stops after one pass. The inherited flags
 * workerRunning, searchingForFiles, isSleeping and dontSleep carry its state: clearing
 * workerRunning ends every loop at its next check, and dontSleep skips a single sleep.
 */
package org.zensaria.library.local.metadata;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Playlist;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.PlaylistService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.metadata.AbstractLibraryCheckerThread;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.playlist.ParsedPlaylist;
import org.zensaria.library.playlist.PlaylistParser;
import org.zensaria.util.FileUtils;
import org.zensaria.util.Platform;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds playlist files in the repositories, keeps the stored playlists in line with their files and
 * links their entries to the media items of the library.
 */
public class PlaylistMaintainerThread extends AbstractLibraryCheckerThread {

	private static final Logger log = LoggerFactory.getLogger(PlaylistMaintainerThread.class);

	@Override
	public void run() {
		log.info("Started maintaining playlists");
		// Other code may clear this flag; every loop below checks it again, so a stop request ends
		// the pass early.
		workerRunning = true;
		while (workerRunning) {
			// Stays true through both discovery and maintenance, and is cleared only before the
			// sleep.
			searchingForFiles = true;
			List<Repository> repositories = RepositoryService.getAllRepositories();
			for (Repository repository : repositories) {
				try {
					// The flag is checked again for each repository, so a stop request skips the
					// remaining repositories.
					if (workerRunning && LibraryManager.getInstance().isRepositoryUpdatable(repository)) {
						searchForNewPlaylists(repository.getFolder(), repository);
					}
				} catch (Exception e) {
					// An error in one repository is logged, and the remaining repositories are
					// still scanned.
					log.warn("An error occured while scanning for playlists, will continue", e);
				}
			}
			// a scan running beside this pass may still be storing the files that the playlists name
			while (workerRunning && LibraryManager.getInstance().isAdditionsInProcess()) {
				ThreadUtils.currentThreadSleep(1000);
			}
			// The list is read after discovery, so playlists added in this pass are maintained in
			// the same pass.
			List<Playlist> playlists = PlaylistService.getAllPlaylists();
			for (Playlist playlist : playlists) {
				try {
					if (workerRunning) {
						maintainPlaylist(playlist);
					}
				} catch (Exception e) {
					// A failing playlist is logged with its path and does not stop the others.
					log.warn(String.format("Cannot update playlist %s. Message: %s", playlist.getFilePath(), e.getMessage()), e);
				}
			}

			searchingForFiles = false;
			if (Configuration.isAutomaticLibraryRefresh()) {
				try {
					if (workerRunning && !dontSleep) {
						isSleeping = true;
						// The interval is taken in minutes and turned into milliseconds, e.g. 30
						// gives 30 * 60 * 1000 = 1,800,000.
						Thread.sleep(Configuration.getAutomaticLibraryRefreshInterval() * 60 * 1000);
						isSleeping = false;
					}
				} catch (InterruptedException ex) {
					isSleeping = false;
				}
				// dontSleep holds for one pass only, so the pass after it sleeps again.
				dontSleep = false;
			} else {
				// Without automatic refresh the outer loop runs exactly once.
				workerRunning = false;
			}
		}
		log.info("Finished maintaining playlists");
	}

	/**
	 * Stores playlist files not yet in the library. Their items are resolved by maintainPlaylist.
	 */
	protected void searchForNewPlaylists(File folder, Repository repository) {
		boolean searchHidden = Configuration.isSearchHiddenFiles();
		// listFiles gives null for something that is not a readable folder; the null check in the
		// loop then makes this call do nothing.
		File[] files = folder.listFiles();
		int i = 0;
		while (workerRunning && files != null && i < files.length) {
			File file = files[i++];
			if (!searchHidden && file.isHidden()) {
				continue;
			}
			if (file.isDirectory()) {
				// Subfolders are searched depth first and stay tied to the same repository.
				searchForNewPlaylists(file, repository);
			} else {
				// A null parser means the file is not a known playlist format, and the file is
				// skipped.
				PlaylistParser parser = PlaylistParser.getParser(file);
				try {
					// The library check comes before parsing, so stored playlists are not parsed
					// here; changes to their files are left to maintainPlaylist.
					if (parser != null && !PlaylistService.isPlaylistInLibrary(file)) {
						ParsedPlaylist parsedPlaylist = parser.parse(file);
						PlaylistService.addPlaylistToLibrary(parsedPlaylist, repository, FileUtils.getProperFilePath(file), FileUtils.getLastModifiedDate(file));
						log.info(String.format("Added playlist '%s' to Library", file.getName()));
					}
				} catch (Exception e) {
					// A failure only skips this file; the rest of the folder is still searched.
					log.warn(String.format("Cannot add playlist %s. Message: %s", file.getName(), e.getMessage()));
				}
			}
		}
	}

	/**
	 * Removes the playlist when its file is gone, starts it over when the file changed, and links
	 * the entries not linked yet. Entries not in the library yet are tried again on the next pass.
	 */
	protected void maintainPlaylist(Playlist playlist) throws Exception {
		File playlistFile = new File(playlist.getFilePath());
		if (!playlistFile.exists()) {
			log.info(String.format("Removing playlist '%s' from Library", playlist.getTitle()));
			// Listeners are told with the file types still held by the in-memory playlist, after
			// the rows are gone.
			PlaylistService.detetePlaylistAndItems(playlist.getId());
			notifyListenersUpdate(playlist);
			return;
		}

		boolean changed = false;
		Date lastModified = FileUtils.getLastModifiedDate(playlistFile);
		// A missing update date or a file newer than the stored date counts as a change: stored
		// 10:00 and file modified 10:05 rereads it, while equal times do not.
		if (playlist.getDateUpdated() == null || lastModified.after(playlist.getDateUpdated())) {
			log.debug(String.format("Playlist '%s' has changed, reading it again", playlist.getTitle()));
			// Every stored entry is dropped, so all positions are linked again below; listeners
			// hear of it before the file types are cleared on the next lines.
			PlaylistService.removePlaylistItems(playlist.getId());
			notifyListenersUpdate(playlist);
			playlist.setDateUpdated(lastModified);
			playlist.setFileTypes(new HashSet<MediaFileType>());
			// Clearing the flag makes the linking block below run for the reread file.
			playlist.setAllItemsFound(false);
			changed = true;
		}

		// A playlist with every entry linked is not parsed again until its file changes.
		if (!playlist.isAllItemsFound()) {
			ParsedPlaylist parsedPlaylist = PlaylistParser.getParser(playlistFile).parse(playlistFile);
			if (changed) {
				// The title is taken from the file only when its contents were reread.
				playlist.setTitle(parsedPlaylist.getTitle());
			}
			// Positions already linked are skipped, so each pass looks up only the missing ones:
			// with entries 0 to 4 and 0, 1, 3 stored, only 2 and 4 are looked up.
			List<Integer> storedIndices = PlaylistService.getPlaylistItemIndices(playlist.getId());
			boolean allItemsFound = true;
			List<String> items = parsedPlaylist.getItems();
			for (int i = 0; i < items.size() && workerRunning; i++) {
				if (!storedIndices.contains(i)) {
					// The entry text is matched against the media items, with a flag for whether
					// the platform is Windows.
					MediaItem mediaItem = MediaService.getMediaItem(items.get(i), Platform.isWindows());
					if (mediaItem != null) {
						// Stored under the entry's position in the file, so the playlist order
						// follows the file.
						PlaylistService.addPlaylistItem(i, mediaItem.getId(), playlist.getId());
						playlist.getFileTypes().add(mediaItem.getFileType());
						changed = true;
					} else {
						// An entry not in the library leaves the playlist incomplete, so it is
						// parsed and tried again on the next pass.
						allItemsFound = false;
					}
				}
			}
			// A stop during the loop also leaves the flag false, because some entries were never
			// tried.
			playlist.setAllItemsFound(allItemsFound && workerRunning);
			// Saved on every run of this block, storing the new date, title, file types and flag.
			PlaylistService.updatePlaylist(playlist);
			if (changed) {
				log.info(String.format("Updated playlist '%s' in Library", playlist.getTitle()));
				notifyListenersUpdate(playlist);
			}
		}
	}

	/**
	 * An update, not an addition, so playlists don't count among recently added files.
	 */
	private void notifyListenersUpdate(Playlist playlist) {
		// One notification is sent per file type with the playlist title; a playlist with no file
		// types sends none.
		for (MediaFileType fileType : playlist.getFileTypes()) {
			notifyListenersUpdate(fileType, playlist.getTitle());
		}
	}
}

/*
 * Reconciles the stored repositories with a new list and cleans up what depends on them.
 * saveRepositories deletes stored repositories missing from the list, creates those without an id
 * and updates the rest. Removal cascades through media items, playlists and folders before the
 * repository row itself. An update removes media of file types the repository no longer supports.
 * The boolean these calls return tells the caller that media changed, either from removed items or
 * from changed access groups.
 */
package org.zensaria.library.local.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Folder;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Playlist;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.search.SearchManager;
import org.zensaria.library.service.AccessGroupService;
import org.zensaria.library.service.Service;
import org.zensaria.util.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryService implements Service {
	private static final Logger log = LoggerFactory.getLogger(RepositoryService.class);

	public static List<Repository> getAllRepositories() {
		return DAOFactory.getRepositoryDAO().findAll();
	}

	public static Repository getRepository(Long repositoryId) {
		return DAOFactory.getRepositoryDAO().read(repositoryId);
	}

	/**
	 * Whether a stored repository is kept is decided by Repository.equals through contains on the
	 * given list, which this method also modifies with removeAll. Returns true if any media item
	 * was removed or any updated repository's access groups changed.
	 */
	public static boolean saveRepositories(List<Repository> repositories) {
		List<Repository> existingRepositories = getAllRepositories();
		List<Repository> repsToRemove = new ArrayList<>();
		boolean mediaItemsModified = false;

		for (Repository existingRepository : existingRepositories) {
			if (!repositories.contains(existingRepository)) {
				log.debug(String.format("Will remove Repository: %s", existingRepository.toString()));
				repsToRemove.add(existingRepository);
			} 
		}
		if (removeRepositories(repsToRemove)) {
			mediaItemsModified = true;
		}

		repositories.removeAll(repsToRemove);

		for (Repository repository : repositories) {
			// A null id marks a new repository, which is created without any cascade; any other id
			// goes through updateRepository.
			if (repository.getId() == null) {
				DAOFactory.getRepositoryDAO().create(repository);
			} else {
				if (updateRepository(repository)) {
					mediaItemsModified = true;
				}
			}
		}
		return mediaItemsModified;
	}

	public static List<Repository> getListOfRepositories(MediaFileType mediaType, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		return DAOFactory.getRepositoryDAO().getRepositories(mediaType, accessGroup, startingIndex, requestedCount);
	}

	public static int getNumberOfRepositories(MediaFileType mediaType, AccessGroup accessGroup) {
		return DAOFactory.getRepositoryDAO().getRepositoriesCount(mediaType, accessGroup);
	}

	public static void markRepositoryAsScanned(Long repoId) {
		DAOFactory.getRepositoryDAO().markRepositoryAsScanned(repoId);
	}

	/**
	 * Deletes per repository in this order: media items, playlists, folders, then the repository
	 * row itself. Returns true if any repository held at least one media item.
	 */
	private static boolean removeRepositories(List<Repository> repositories) {
		log.debug(String.format("Found %s repositories to be removed", repositories.size()));
		boolean mediaItemsRemoved = false;

		for (Repository repository : repositories) {
			log.debug(String.format("Removing all items in repository %s", repository.getId()));

			// remove all media items
			List<MediaItem> mediaItems = MediaService.getMediaItemsInRepository(repository.getId());
			// Each type goes to its own service for removal, and the flag is set for every item
			// visited, whatever its type.
			for (MediaItem mediaItem : mediaItems) {
				if (mediaItem.getFileType() == MediaFileType.AUDIO) {
					AudioService.removeMusicTrackFromLibrary(mediaItem.getId());
				} else if (mediaItem.getFileType() == MediaFileType.VIDEO) {
					VideoService.removeVideoFromLibrary(mediaItem.getId());
				} else if (mediaItem.getFileType() == MediaFileType.IMAGE) {
					ImageService.removeImageFromLibrary(mediaItem.getId());
				}
				mediaItemsRemoved = true;
			}

			// remove all playlists
			List<Playlist> playlists = PlaylistService.getPlaylistsInRepository(repository.getId());
			for (Playlist playlist : playlists) {
				PlaylistService.detetePlaylistAndItems(playlist.getId());
			}

			// then remove all folders
			List<Folder> folders = FolderService.getFoldersInRepository(repository.getId());
			for (Folder folder : folders) {
				try {
					// A failure on one folder is logged at debug level and the loop continues, so
					// the remaining folders and the repository row are still deleted.
					FolderService.removeFolderAndItsParents(folder.getId(), SearchManager.getInstance().localIndexer());
				} catch (Exception e) {
					// errors are only logged; a later rescan is expected to clean them up
					log.debug(String.format("An error occured when trying to remove folder %s and it's parents: %s. This should fix itself.", folder.getId(), e.getMessage()));
				}
			}

			// finally, the repository itself
			DAOFactory.getRepositoryDAO().delete(repository.getId());
		}
		return mediaItemsRemoved;
	}

	private static boolean updateRepository(Repository repository) {
		boolean mediaItemsRemoved = false;
		// remove all media items of file types no longer supported
		Repository existingRepository = getRepository(repository.getId());
		if(existingRepository == null){
			log.warn(String.format("Cannot update repository with id '%s' because it doesn't exist.",repository.getId()));
			return false;
		}
		Set<MediaFileType> existingSupportedFileTypes = existingRepository.getSupportedFileTypes();
		// Set difference: starting from the stored types and removing those still present in the
		// new repository leaves only the dropped types. For example, stored {AUDIO, VIDEO} and new
		// {VIDEO} leaves {AUDIO}. This removeAll acts on the set returned by the stored entity.
		existingSupportedFileTypes.removeAll(repository.getSupportedFileTypes());
		for (MediaFileType unsupportedFileType : existingSupportedFileTypes) {
			List<MediaItem> mediaItems = MediaService.getMediaItemsInRepository(repository.getId(), unsupportedFileType);
			for (MediaItem mediaItem : mediaItems) {
				if (mediaItem.getFileType() == MediaFileType.AUDIO) {
					AudioService.removeMusicTrackFromLibrary(mediaItem.getId());
				} else if (mediaItem.getFileType() == MediaFileType.VIDEO) {
					VideoService.removeVideoFromLibrary(mediaItem.getId());
				} else if (mediaItem.getFileType() == MediaFileType.IMAGE) {
					ImageService.removeImageFromLibrary(mediaItem.getId());
				}
				mediaItemsRemoved = true;
			}
		}
		// access groups
		List<AccessGroup> existingAccessGroups = AccessGroupService.getAccessGroupsForRepository(repository.getId());
		// Access groups count as changed when the sizes differ or some new id is missing from the
		// stored ids; for example, stored {1,2} and new {1,3} differ on 3. This sets the returned
		// flag without removing any item.
		if (existingAccessGroups.size() != repository.getAccessGroupIds().size() || !CollectionUtils.extractEntityIDs(existingAccessGroups).containsAll(repository.getAccessGroupIds())) {
			mediaItemsRemoved = true;
		}

		// A change of the descriptive-metadata setting marks every media item of the repository as
		// dirty, without touching the returned flag.
		if (existingRepository.isSupportsDescriptiveMetadata() != repository.isSupportsDescriptiveMetadata()) {
			List<MediaItem> mediaItems = MediaService.getMediaItemsInRepository(repository.getId());
			for (MediaItem mediaItem : mediaItems) {
				MediaService.markMediaItemAsDirty(mediaItem.getId());
			}
		}

		// The update is written last, after the stored copy has been read for all the comparisons
		// above.
		DAOFactory.getRepositoryDAO().update(repository);
		return mediaItemsRemoved;
	}
}

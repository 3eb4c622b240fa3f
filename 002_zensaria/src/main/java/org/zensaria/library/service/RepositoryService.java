/*
 * Reconciles the stored repositories with a submitted list and gives read access to them.
 * saveRepositories deletes any stored repository missing from the list, together with its media,
 * through the Audio, Video and Image services. It creates repositories that have no id and updates
 * the rest. An update drops items of file types no longer supported and marks every item dirty
 * when the online-metadata flag changes. When any media item was removed, the UPnP
 * ContentDirectory update id is incremented.
 */
package org.zensaria.library.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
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
     * The caller's list is modified: repositories that are being removed are also taken out of it.
     */
    public static void saveRepositories(List<Repository> repositories) {
        List<Repository> existingRepositories = getAllRepositories();
        List<Repository> repsToRemove = new ArrayList<>();
        boolean mediaItemsModified = false;
        for (Repository existingRepository : existingRepositories) {
            // Membership is decided by Repository.equals through contains.
            if (!repositories.contains(existingRepository)) {
                log.debug(String.format("Will remove Repository: %s", existingRepository.toString()));
                repsToRemove.add(existingRepository);
            }
        }
        // Removal runs before the create/update loop, and the removed entries are then dropped
        // from the list so that loop never handles them.
        if (removeRepositories(repsToRemove)) {
            mediaItemsModified = true;
        }
        repositories.removeAll(repsToRemove);
        for (Repository repository : repositories) {
            // A null id means the repository has not been stored yet. Creating one never sets the
            // flag, because it holds no items yet.
            if (repository.getId() == null) {
                DAOFactory.getRepositoryDAO().create(repository);
            } else if (updateRepository(repository)) {
                mediaItemsModified = true;
            }
        }

        // Only removals set the flag; marking items dirty does not by itself bump the update id.
        if (mediaItemsModified) {
            log.debug("Library updated, notifying CDS");
            ContentDirectory cds = (ContentDirectory)Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");
            cds.incrementUpdateID();
        }
    }

    public static List<Repository> getListOfRepositories(MediaFileType mediaType, int startingIndex, int requestedCount) {
        return DAOFactory.getRepositoryDAO().getRepositories(mediaType, startingIndex, requestedCount);
    }

    public static int getNumberOfRepositories(MediaFileType mediaType) {
        return DAOFactory.getRepositoryDAO().getRepositoriesCount(mediaType);
    }

    public static void markRepositoryAsScanned(Long repoId) {
        DAOFactory.getRepositoryDAO().markRepositoryAsScanned(repoId);
    }

    /**
     * Returns true if at least one media item was visited in any of the repositories. A repository
     * with no items is deleted without setting the flag.
     */
    private static boolean removeRepositories(List<Repository> repositories) {
        log.debug(String.format("Found %s repositories to be removed", Integer.valueOf(repositories.size())));
        boolean mediaItemsRemoved = false;
        for (Repository repository : repositories) {
            log.debug(String.format("Removing all items in repository %s", repository.getId()));
            List<MediaItem> mediaItems = MediaService.getMediaItemsInRepository(repository.getId());
            // Each item is dispatched to the service for its file type, and the flag is set for
            // every item visited, whatever its type.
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
            // The repository row is deleted only after its items have been handled.
            DAOFactory.getRepositoryDAO().delete(repository.getId());
        }
        return mediaItemsRemoved;
    }

    /**
     * Returns true only when items of dropped file types were removed; a change to the
     * online-metadata flag alone returns false.
     */
    private static boolean updateRepository(Repository repository) {
        boolean mediaItemsRemoved = false;
        Repository existingRepository = getRepository(repository.getId());
        Set<MediaFileType> existingSupportedFileTypes = existingRepository.getSupportedFileTypes();
        // removeAll leaves the old types minus the new ones. For example, old {AUDIO, VIDEO} and
        // new {VIDEO} leaves {AUDIO}, so only audio items are removed.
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
        // A change of the flag in either direction marks every item in the repository dirty, using
        // the previous value read before the update.
        if (existingRepository.isSupportsOnlineMetadata() != repository.isSupportsOnlineMetadata()) {
            List<MediaItem> mediaItems = MediaService.getMediaItemsInRepository(repository.getId());
            for (MediaItem mediaItem : mediaItems) {
                MediaService.markMediaItemAsDirty(mediaItem.getId());
            }
        }
        // The stored row is overwritten last, after every comparison against its previous values
        // is done.
        DAOFactory.getRepositoryDAO().update(repository);
        return mediaItemsRemoved;
    }
}

/*
 * Runs as a background worker that keeps items already in the library in step with their files, in
 * two phases per pass. First, searchForRemovedAndUpdatedFiles removes, for each updatable
 * repository, the items whose file no longer exists. When searching for updated files is enabled,
 * it also asks the automatic extractors whether metadata changed and marks such items dirty. Then
 * updateMetadata re-extracts and stores metadata for the dirty items of each repository, after
 * which that repository is marked scanned. The inherited flags workerRunning, searchingForFiles
 * and isSleeping are shared as in the other checker. With automatic refresh on, passes repeat
 * after a fixed one-hour sleep; otherwise only one pass runs.
 */
package org.zensaria.library.local.metadata;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.MetadataExtractor;
import org.zensaria.library.local.metadata.extractor.MetadataExtractorFactory;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.AbstractLibraryCheckerThread;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for removed files and metadata to be updated for items already in the Library
 * 
 */
public class LibraryUpdatesCheckerThread extends AbstractLibraryCheckerThread {

    /**
     * 1 * 60 * 60 * 1000 = 3,600,000 ms, a fixed hour that, unlike the additions checker, does not
     * come from the configuration.
     */
    private static final int THREAD_SLEEP_PERIOD = 1 * 60 * 60 * 1000;
    /**
     * Only extractors of these types are asked whether metadata changed; any other extractor the
     * factory returns is skipped in that check.
     */
    private static List<ExtractorType> automaticExtractors = Arrays.asList(ExtractorType.EMBEDDED,
            ExtractorType.COVER_IMAGE_IN_FOLDER, ExtractorType.MYMOVIES, ExtractorType.SWISSCENTER, ExtractorType.XBMC);
    private static final Logger log = LoggerFactory.getLogger(LibraryUpdatesCheckerThread.class);

    @Override
    public void run() {
        log.info("Started looking for updates to currently shared files");
        workerRunning = true;
        while (workerRunning) {
            searchingForFiles = true;
            List<Repository> repositories = RepositoryService.getAllRepositories();
            // search for the removed/updated files first
            for (Repository repository : repositories) {
                try {
                    if (workerRunning && LibraryManager.getInstance().isRepositoryUpdatable(repository)) {
                        // A failure in this phase is logged per repository and does not stop the
                        // second phase for it.
                        searchForRemovedAndUpdatedFiles(repository);
                    }
                } catch (Exception e) {
                    log.warn("An error occured while scanning for items to be removed or updated, will continue", e);
                }
            }
            // This loop starts only after removals and dirty-marking are done for all
            // repositories, so items marked dirty in the first phase are updated in the same pass.
            for (Repository repository : repositories) {
                try {
                    if (workerRunning && LibraryManager.getInstance().isRepositoryUpdatable(repository)) {
                        updateMetadata(repository);
                        // at the end mark the repository as scanned
                        RepositoryService.markRepositoryAsScanned(repository.getId());
                    }
                } catch (Exception e) {
                    log.warn("An error occured while updating metadata, will continue", e);
                }
            }

            searchingForFiles = false;
            if (Configuration.isAutomaticLibraryRefresh()) {
                try {
                    if (workerRunning) {
                        isSleeping = true;
                        Thread.sleep(THREAD_SLEEP_PERIOD);// Sleep for 1 hour
                        isSleeping = false;
                    }
                } catch (InterruptedException ex) {
                    // An interrupt only cuts the sleep short, and the next pass starts at once if
                    // workerRunning is still true.
                    isSleeping = false;
                }
            } else {
                // With automatic refresh off, the loop ends after this single pass.
                workerRunning = false;
            }
        }
        log.info("Finished looking for updates to currently shared files");
    }

    protected void searchForRemovedAndUpdatedFiles(Repository repository) {
        log.debug(String.format("Looking for removed/updated files in repository: %s", repository.getFolder()));

        // Look if any item in the DB is not present in the filesystem anymore. If yes, remove it from the Library
        List<MediaItem> items = MediaService.getMediaItemsInRepository(repository.getId());
        // The item list is read once per call, so items added while it runs are only checked on a
        // later pass.
        Iterator<MediaItem> itemsIt = items.iterator();
        while (workerRunning && itemsIt.hasNext()) {
            // The 50 ms pause is per item, so 1,000 items take at least 50 seconds.
            ThreadUtils.currentThreadSleep(50);
            MediaItem item = itemsIt.next();
            File mediaFile = MediaService.getFile(item.getId());
            // An item is removed only when its file path is known and the file is missing.
            if (mediaFile != null && !mediaFile.exists()) {
                try {
                    log.info(String.format("Removing '%s' (%s) from Library", item.getTitle(), mediaFile.getPath()));
                    if (item.getFileType() == MediaFileType.AUDIO) {
                        AudioService.removeMusicTrackFromLibrary(item.getId());
                    } else if (item.getFileType() == MediaFileType.VIDEO) {
                        VideoService.removeVideoFromLibrary(item.getId());
                    } else {
                        ImageService.removeImageFromLibrary(item.getId());
                    }
                    // Listeners hear of a removal only when the service call did not throw.
                    notifyListenersRemove(item.getFileType(), mediaFile.getName());
                } catch (Exception e) {
                    log.warn(String.format("Cannot remove metadata title %s from Library. Message: %s", item.getTitle(),
                        e.getMessage()), e);
                }
            } else if (Configuration.isSearchUpdatedFiles()) {
                // search for updated metadata if they may appear with the file
                try {
                    List<MetadataExtractor> extractors = MetadataExtractorFactory.getInstance().getExtractors(
                            item.getFileType());
                    for (MetadataExtractor extractor : extractors) {
                        if (workerRunning && automaticExtractors.contains(extractor.getExtractorType())) {
                            // The stored descriptor for this item and extractor type is passed to
                            // the extractor, which decides from it and the file whether metadata
                            // changed.
                            MetadataDescriptor descriptor = MediaService.getMetadataDescriptorForMediaItem(
                                    item.getId(), extractor.getExtractorType());
                            if (extractor.isMetadataUpdated(mediaFile, item, descriptor)) {
                                MediaService.markMediaItemAsDirty(item.getId());
                            }
                        }
                    }
                } catch (Exception e) {
                    log.warn(String.format("Cannot search for updated metadata for title %s. Message: %s",
                        item.getTitle(), e.getMessage()), e);
                }
            }
        }
    }

    protected void updateMetadata(Repository repository) {
        // re-scan files for which metadata was updated previously
        List<MediaItem> mediaItems = MediaService.getDirtyMediaItemsInRepository(repository.getId());
        // With no dirty items, nothing is logged or processed for this repository.
        if (mediaItems.size() > 0) {
            log.debug(String.format("Updating dirty metadata for repository: %s", repository.getFolder()));

            Iterator<MediaItem> mediaItemsIt = mediaItems.iterator();
            while (workerRunning && mediaItemsIt.hasNext()) {
                MediaItem mediaItem = mediaItemsIt.next();
                try {
                    File mediaFile = MediaService.getFile(mediaItem.getId());
                    // Items with no known path or a missing file are skipped here; removal happens
                    // in searchForRemovedAndUpdatedFiles on a later pass.
                    if (mediaFile != null && mediaFile.exists()) {
                        MediaFileType fileType = mediaItem.getFileType();
                        // Metadata is re-extracted with the same LibraryManager call that the
                        // additions checker uses for new files.
                        LocalItemMetadata mergedMetadata = LibraryManager.getInstance().extractMetadata(mediaFile,
                            fileType, repository);
                        if (mergedMetadata != null && workerRunning) {
                            mergedMetadata.validateMetadata();
                            boolean updated = false;
                            // As when adding, the item's stored type and the metadata class must
                            // agree, and the update is keyed by the existing item id rather than
                            // by creating a new item.
                            if (fileType == MediaFileType.AUDIO && mergedMetadata instanceof AudioMetadata) {
                                AudioService.updateMusicTrackInLibrary((AudioMetadata) mergedMetadata, mediaItem.getId());
                                updated = true;
                            } else if (fileType == MediaFileType.VIDEO && mergedMetadata instanceof VideoMetadata) {
                                VideoService.updateVideoInLibrary((VideoMetadata) mergedMetadata, mediaItem.getId());
                                updated = true;
                            } else if (fileType == MediaFileType.IMAGE && mergedMetadata instanceof ImageMetadata) {
                                ImageService.updateImageInLibrary((ImageMetadata) mergedMetadata, mediaItem.getId());
                                updated = true;
                            } else {
                                log.error(String.format(
                                    "Error during update metadata extraction for file %s. Metadata mismatch.",
                                    mediaFile.getName()));
                            }
                            if (updated) {
                                log.info(String.format("Updated '%s' (%s) in Library", mediaItem.getTitle(),
                                    mediaFile.getPath()));
                                notifyListenersUpdate(fileType, mediaFile.getName());
                            }
                        }
                    }
                } catch (InvalidMetadataException ime) {
                    log.warn(String.format("Cannot update file %s in library because of invalid metadata. Message: %s",
                        mediaItem.getTitle(), ime.getMessage()));
                } catch (Exception e) {
                    log.warn(String.format(
                        "Cannot update file %s in library because of an unexpected error. Message: %s",
                        mediaItem.getTitle(), e.getMessage()), e);
                }
            }
        }
    }
}

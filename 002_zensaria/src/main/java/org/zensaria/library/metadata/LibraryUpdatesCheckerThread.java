/*
 * Runs a background loop that, on each pass, first scans every updatable repository for library
 * items whose files no longer exist, removing them, or whose embedded or folder-cover metadata has
 * changed, marking them dirty. It then re-extracts metadata for dirty items and marks each
 * repository as scanned. The two phases run in that order, so items marked dirty in the first
 * phase are re-extracted in the same pass. The inherited workerRunning flag is checked between
 * repositories and between items, so clearing it stops the work part-way. With automatic refresh
 * on, passes repeat hourly; otherwise the loop ends after one pass.
 */
package org.zensaria.library.metadata;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.LibraryManager;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.extractor.ExtractorType;
import org.zensaria.library.metadata.extractor.MetadataExtractor;
import org.zensaria.library.metadata.extractor.MetadataExtractorFactory;
import org.zensaria.library.service.AudioService;
import org.zensaria.library.service.ImageService;
import org.zensaria.library.service.MediaService;
import org.zensaria.library.service.RepositoryService;
import org.zensaria.library.service.VideoService;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Looks for files which have been deleted and removes them from the library and looks for files which have been modified and need to have metadata regenerated
 */
public class LibraryUpdatesCheckerThread extends AbstractLibraryCheckerThread {

	/**
	 * 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour of sleep between passes when automatic refresh
	 * is enabled.
	 */
	private static final int THREAD_SLEEP_PERIOD = 1 * 60 * 60 * 1000;
	/**
	 * Only extractors of these types are asked whether stored metadata changed; any other
	 * extractor configured for a file type is skipped during the change check.
	 */
	private static List<ExtractorType> automaticExtractors = Arrays.asList(ExtractorType.EMBEDDED, ExtractorType.COVER_IMAGE_IN_FOLDER);

	private static final Logger log = LoggerFactory.getLogger(LibraryUpdatesCheckerThread.class);

	/**
	 * Looks for files which have been deleted and removes them from the library and looks for files which have been modified and need to have metadata regenerated
	 */
	@Override
	public void run() {
		log.info("Started looking for updates to currently shared files");
		// Set before the loop; clearing it elsewhere ends the outer loop, both repository loops
		// and the per-item iterations.
		workerRunning = true;
		while (workerRunning) {
			searchingForFiles = true;
			// iterate through all repositories
			List<Repository> repositories = RepositoryService.getAllRepositories();
			for (Repository repository : repositories) {
				// Each repository has its own try, so an exception in one is logged and the rest
				// are still scanned.
				try {
					if (workerRunning && LibraryManager.getInstance().isRepositoryUpdatable(repository)) {
						searchForRemovedAndUpdatedFiles(repository);
					}
				} catch (Exception e) {
					log.warn("An error occured while scanning for items to be removed or updated, will continue", e);
				}
			}

			// update metadata for dirty items
			for (Repository repository : repositories) {
				// Runs only after every removal scan has finished, so dirty marks set in the first
				// phase are picked up here in the same pass.
				try {
					if (workerRunning && LibraryManager.getInstance().isRepositoryUpdatable(repository)) {
						updateMetadata(repository);

						// Reached only when updateMetadata returns normally; if it throws, the
						// repository is not marked as scanned in this pass.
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
						// An interrupt during this sleep clears workerRunning, which ends the
						// worker instead of starting another pass.
						Thread.sleep(THREAD_SLEEP_PERIOD);
						isSleeping = false;
					}
				} catch (InterruptedException e) {
					workerRunning = false;
				}
			} else {
				// With automatic refresh disabled, the loop runs exactly one pass.
				workerRunning = false;
			}
		}
	}

	/**
	 * searches for removed/updated items in the repository
	 * 
	 * @param repository
	 */
	protected void searchForRemovedAndUpdatedFiles(Repository repository) {
		log.debug(String.format("Looking for removed/updated files in repository: %s", repository.getFolder()));
		List<MediaItem> items = MediaService.getMediaItemsInRepository(repository.getId());

		// workerRunning is part of the loop condition, so a stop request ends the scan before the
		// next item.
		for (Iterator<MediaItem> itemsIt = items.iterator(); workerRunning && itemsIt.hasNext();) {
			// Pauses 100 ms per item, so a repository of 1,000 items takes at least 100 seconds to
			// scan.
			ThreadUtils.currentThreadSleep(100);
			MediaItem item = itemsIt.next();
			File mediaFile = MediaService.getFile(item.getId());
			// Only an existing path that is now missing counts as removed; a null file is not
			// removed and falls through to the update check.
			if (mediaFile != null && !mediaFile.exists()) {
				try {
					log.info(String.format("Removing '%s' (%s) from Library", item.getTitle(), mediaFile.getPath()));
					// Any file type other than AUDIO or VIDEO is removed through the image
					// service.
					if (item.getFileType() == MediaFileType.AUDIO) {
						AudioService.removeMusicTrackFromLibrary(item.getId());
					} else if (item.getFileType() == MediaFileType.VIDEO) {
						VideoService.removeVideoFromLibrary(item.getId());
					} else {
						ImageService.removeImageFromLibrary(item.getId());
					}
					// Listeners are told only after the service call returned without an
					// exception.
					notifyListenersRemove(mediaFile);
				} catch (Exception e) {
					log.warn(String.format("Cannot remove metadata title %s from Library. Message: %s", item.getTitle(), e.getMessage()), e);
				}
			} else if (Configuration.isSearchUpdatedFiles()) {
				try {
					// check automatic metadata extractors, whether metadata has been updated. Updated items are marked dirty so that they get
					// re-scanned
					List<MetadataExtractor> extractors = MetadataExtractorFactory.getInstance().getExtractors(item.getFileType());
					for (MetadataExtractor extractor : extractors) {
						// A descriptor is looked up only for the automatic extractor types; when
						// none is stored (null), the item is not marked.
						if (workerRunning && automaticExtractors.contains(extractor.getExtractorType())) {
							MetadataDescriptor descriptor = MediaService.getMetadataDescriptorForMediaItem(item.getId(), extractor.getExtractorType());
							if (descriptor != null && extractor.isMetadataUpdated(mediaFile, item, descriptor)) {
								// Only marks the item; the actual re-extraction happens in
								// updateMetadata, which this pass runs after all repositories are
								// scanned.
								MediaService.markMediaItemAsDirty(item.getId());
							}
						}
					}
				} catch (Exception e) {
					log.warn(String.format("Cannot search for updated metadata for title %s. Message: %s", item.getTitle(), e.getMessage()), e);
				}
			}
		}
	}

	/**
	 * update metadata for dirty items
	 * 
	 * @param repository
	 */
	protected void updateMetadata(Repository repository) {
		List<MediaItem> mediaItems = MediaService.getDirtyMediaItemsInRepository(repository.getId());
		if (mediaItems.size() > 0) {
			log.debug(String.format("Updating dirty metadata for repository: %s", repository.getFolder()));
			// As in the removal scan, a stop request ends the iteration before the next dirty
			// item.
			for (Iterator<MediaItem> mediaItemsIt = mediaItems.iterator(); workerRunning && mediaItemsIt.hasNext();) {
				MediaItem mediaItem = mediaItemsIt.next();
				try {
					File mediaFile = MediaService.getFile(mediaItem.getId());

					// A missing or null file is skipped here without logging.
					if (mediaFile != null && mediaFile.exists()) {
						MediaFileType fileType = mediaItem.getFileType();
						ItemMetadata mergedMetadata = LibraryManager.getInstance().extractMetadata(mediaFile, fileType, repository);

						// workerRunning is checked again after extraction, so a stop requested
						// during extraction prevents the library write.
						if (mergedMetadata != null && workerRunning) {
							mergedMetadata.validateMetadata();

							boolean updated = false;
							// Both the stored file type and the runtime class of the extracted
							// metadata must agree before casting; any mismatch is logged as an
							// error and nothing is written.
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
								log.error(String.format("Error during update metadata extraction for file %s. Metadata mismatch.",
										mediaFile.getName()));
							}
							if (updated) {
								log.info(String.format("Updated '%s' (%s) in Library", mediaItem.getTitle(), mediaFile.getPath()));
								// Listeners are notified only when one of the three service
								// updates was called.
								notifyListenersUpdate(mediaFile);
							}
						}
					}
				} catch (InvalidMetadataException ime) {
					// Invalid metadata is logged with its message only, without the stack trace
					// that the generic handler below includes.
					log.warn(String.format("Cannot update file %s in library because of invalid metadata. Message: %s", mediaItem.getTitle(),
							ime.getMessage()));
				} catch (Exception e) {
					log.warn(String.format("Cannot update file %s in library because of an unexpected error. Message: %s", mediaItem.getTitle(),
							e.getMessage()), e);
				}
			}
		}
	}

}

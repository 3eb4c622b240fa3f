/*
 * Background loop that keeps the media library in step with the repository folders on disk. Each
 * pass starts and ends with listener notifications and runs four phases over all repositories in a
 * fixed order: remove items whose files are gone, add new supported files, mark items dirty when
 * an automatic extractor reports changed metadata, and re-extract metadata for dirty items. If any
 * of the first three phases changed something, the ContentDirectory update ID is raised. The
 * thread then sleeps five minutes. Other threads use the volatile flags workerRunning and
 * interuptionRequested to stop the loop or cut the current pass short.
 */
package org.zensaria.library.metadata;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
import org.zensaria.util.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Thread responsible for updating the library content
 * 
 */
public class LibraryUpdaterThread extends Thread {
	/**
	 * Five minutes in milliseconds: 300000 / 1000 / 60 = 5.
	 */
	private static final int THREAD_SLEEP_PERIOD = 300000;
	/**
	 * searchForUpdatedMetadata consults only these extractor types when it decides whether an
	 * item's metadata has changed.
	 */
	private static List<ExtractorType> automaticExtractors = Arrays.asList(ExtractorType.EMBEDDED, ExtractorType.COVER_IMAGE_IN_FOLDER);
	private static final Logger log = LoggerFactory.getLogger(LibraryUpdaterThread.class);
	/**
	 * Set by run and cleared by stopWorker, or by an interrupt during the sleep. It is volatile so
	 * the scanning thread sees the change at its next check.
	 */
	private volatile boolean workerRunning = false;
	/**
	 * Ends only the current pass: every scan loop checks it, and run resets it at the end of each
	 * pass so the next pass scans normally.
	 */
	private volatile boolean interuptionRequested = false;
	/**
	 * May be replaced through setListeners; null means no notifications are sent.
	 */
	private Set<LibraryUpdaterListener> listeners;

	public LibraryUpdaterThread(Set<LibraryUpdaterListener> listeners) {
		this.listeners = listeners;
	}

	@Override
	public void run() {
		log.info("Starting Library Updater Thread");
		// Set here rather than in the constructor, so isWorkerRunning reports false until the
		// thread is actually running.
		workerRunning = true;

		while (workerRunning) {
			notifyListenersCheckingStarted();
			boolean libraryUpdated = false;
			List<Repository> repositories = RepositoryService.getAllRepositories();
			// search for removed items in repositories
			for (Repository repository : repositories) {
				// Each repository gets its own try, so an exception in one is logged and the rest
				// are still scanned. The flag checks short-circuit before the scan is called.
				try {
					if ((workerRunning) && (!interuptionRequested) && (searchForRemovedFiles(repository))) {
						libraryUpdated = true;
					}
				} catch (Exception e) {
					log.warn("An error occured while scanning for items to be removed, will continue", e);
				}
			}
			// search for new items in repositories
			for (Repository repository : repositories) {
				try {
					if ((workerRunning) && (!interuptionRequested) && (searchForNewFiles(repository.getFolder(), repository))) {
						libraryUpdated = true;
					}
				} catch (Exception e) {
					log.warn("An error occured while scanning for item to be added, will continue", e);
				}
			}
			// search for updated metadata
			for (Repository repository : repositories) {
				try {
					if ((workerRunning) && (!interuptionRequested) && (searchForUpdatedMetadata(repository))) {
						libraryUpdated = true;
					}
				} catch (Exception e) {
					log.warn("An error occured while scanning for metadata updates, will continue", e);
				}
			}
			// update dirty metadata
			for (Repository repository : repositories) {
				try {
					// updateMetadata returns nothing, so re-extracting dirty items never raises
					// the ContentDirectory update ID by itself.
					if ((workerRunning) && (!interuptionRequested)) {
						updateMetadata(repository);
					}
				} catch (Exception e) {
					log.warn("An error occured while updating metadata, will continue", e);
				}
			}

			// Skipped when stopWorker was called during the pass, even if changes were made.
			if ((workerRunning) && (libraryUpdated)) {
				log.debug("Library updated, notifying CDS");
				// Raising the update ID lets UPnP clients see that the content directory changed.
				ContentDirectory cds = (ContentDirectory) Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");
				cds.incrementUpdateID();
			}
			notifyListenersCheckingFinished();
			try {
				if (workerRunning) {
					// Thread.interrupt during the sleep ends the loop. interruptIteration does not
					// wake the thread, so a pass that was cut short still waits the full five
					// minutes before the next one.
					sleep(300000L);
				}
			} catch (InterruptedException e) {
				this.workerRunning = false;
			}

			// Reset after the sleep, so an interruption requested while sleeping is dropped and
			// does not cancel the next pass.
			this.interuptionRequested = false;
		}
	}

	public void stopWorker() {
		// Takes effect at the next flag check. A sleeping thread is not woken, so unless the
		// thread is also interrupted the loop ends only after the current sleep.
		workerRunning = false;
	}

	/**
	 * Interrupt the current library scan iteration
	 */
	public void interruptIteration() {
		log.debug("Interupting LibraryUpdaterThread");
		interuptionRequested = true;
	}

	public boolean isWorkerRunning() {
		return workerRunning;
	}

	public void setListeners(Set<LibraryUpdaterListener> listeners) {
		this.listeners = listeners;
	}

	/**
	 * Recurses depth first into subfolders and returns true if any file in this folder or below
	 * was added.
	 */
	protected boolean searchForNewFiles(File folder, Repository repository) {
		boolean foundNew = false;
		boolean searchHidden = Configuration.isSearchHiddenFiles();
		if (folder.isDirectory()) {
			log.debug(String.format("Looking for files to share in folder: %s", new Object[] { folder.getAbsolutePath() }));
			File[] files = folder.listFiles();
			// listFiles returns null when the folder cannot be listed, and the folder is then
			// treated as having nothing new.
			if (files == null) {
				return foundNew;
			}
			int i = 0;
			while ((workerRunning) && (!interuptionRequested) && (i < files.length)) {
				File file = files[(i++)];
				if (file.isDirectory()) {
					if (searchForNewFiles(file, repository)) {
						foundNew = true;
					}
				} else {
					try {
						// skip hidden files unless configured to include them
						if ((!searchHidden) && ((searchHidden) || (file.isHidden()))) {
							continue;
						}

						String fileExtension = FileUtils.getFileExtension(file);
						MediaFileType fileType = MediaFileType.findMediaFileTypeByExtension(fileExtension);
						if ((fileType != null) && (repository.getSupportedFileTypes().contains(fileType))) {
							// Files already in the library are skipped, so the full rescan on each
							// pass extracts metadata only for new files.
							boolean mediaPresent = MediaService.isMediaPresentInLibrary(file);
							if (!mediaPresent) {
								ItemMetadata mergedMetadata = LibraryManager.getInstance().extractMetadata(file, fileType, repository);
								// When the metadata is null or a stop is requested, the file is
								// not added. It stays absent from the library and is tried again
								// on the next pass.
								if ((mergedMetadata == null) || (!workerRunning) || (interuptionRequested)) {
									continue;
								}
								// The file type and the runtime class of the metadata must agree;
								// otherwise nothing is stored and an error is logged.
								if ((fileType == MediaFileType.AUDIO) && ((mergedMetadata instanceof AudioMetadata))) {
									AudioService.addMusicTrackToLibrary((AudioMetadata) mergedMetadata, repository);
									foundNew = true;
								} else if ((fileType == MediaFileType.VIDEO) && ((mergedMetadata instanceof VideoMetadata))) {
									VideoService.addVideoToLibrary((VideoMetadata) mergedMetadata, repository);
									foundNew = true;
								} else if ((fileType == MediaFileType.IMAGE) && ((mergedMetadata instanceof ImageMetadata))) {
									ImageService.addImageToLibrary((ImageMetadata) mergedMetadata, repository);
									foundNew = true;
								} else {
									log.error(String.format("Error during metadata extraction for file %s. Metadata mismatch.", new Object[] { file.getName() }));
								}
								if (foundNew) {
									log.info(String.format("Added file '%s' to Library", new Object[] { file.getName() }));
								}
							}
						}
					} catch (Exception e) {
						// A failure on one file is logged and the scan moves on to the next file.
						log.warn(String.format("Cannot read metadata for file %s. Message: %s", new Object[] { file.getName(), e.getMessage() }), e);
					}
				}
			}
		}
		return foundNew;
	}

	protected boolean searchForRemovedFiles(Repository repository) {
		boolean foundRemoved = false;
		log.debug(String.format("Looking for removed files in repository: %s", new Object[] { repository.getFolder() }));
		List<MediaItem> items = MediaService.getMediaItemsInRepository(repository.getId());
		Iterator<MediaItem> itemsIt = items.iterator();
		while ((workerRunning) && (!interuptionRequested) && (itemsIt.hasNext())) {
			MediaItem item = itemsIt.next();
			try {
				File mediaFile = MediaService.getFile(item.getId());
				// Absence from disk is the only test for removal.
				if (!mediaFile.exists()) {
					foundRemoved = true;
					log.info(String.format("Removing '%s' from Library", new Object[] { item.getTitle() }));
					// Anything that is neither audio nor video is removed through the image
					// service.
					if (item.getFileType() == MediaFileType.AUDIO) {
						AudioService.removeMusicTrackFromLibrary(item.getId());
					} else if (item.getFileType() == MediaFileType.VIDEO) {
						VideoService.removeVideoFromLibrary(item.getId());
					} else {
						ImageService.removeImageFromLibrary(item.getId());
					}
				}
			} catch (Exception e) {
				log.warn(String.format("Cannot remove metadata title %s from Library. Message: %s", new Object[] { item.getTitle(), e.getMessage() }), e);
			}
		}
		return foundRemoved;
	}

	protected boolean searchForUpdatedMetadata(Repository repository) {
		boolean foundUpdated = false;
		log.debug("Looking for updated metadata");
		List<MediaItem> mediaItems = MediaService.getMediaItemsInRepository(repository.getId());
		Iterator<MediaItem> mediaItemsIt = mediaItems.iterator();
		while ((workerRunning) && (!interuptionRequested) && (mediaItemsIt.hasNext())) {
			MediaItem mediaItem = mediaItemsIt.next();
			try {
				// Each automatic extractor compares the item with the descriptor stored for its
				// extractor type. A change only marks the item dirty; updateMetadata does the
				// re-extraction later.
				List<MetadataExtractor> extractors = MetadataExtractorFactory.getInstance().getExtractors(mediaItem.getFileType());
				for (MetadataExtractor extractor : extractors) {
					if (automaticExtractors.contains(extractor.getExtractorType())) {
						MetadataDescriptor descriptor = MediaService.getMetadataDescriptorForMediaItem(mediaItem.getId(), extractor.getExtractorType());
						if (extractor.isMetadataUpdated(mediaItem, descriptor)) {
							foundUpdated = true;
							MediaService.markMediaItemAsDirty(mediaItem.getId());
						}
					}
				}
			} catch (Exception e) {
				log.warn(String.format("Cannot search for updated metadata for title %s. Message: %s",
						new Object[] { mediaItem.getTitle(), e.getMessage() }), e);
			}
		}
		return foundUpdated;
	}

	protected void updateMetadata(Repository repository) {
		log.debug("Updating dirty metadata");
		// Only items flagged dirty, such as those marked by searchForUpdatedMetadata, are
		// processed.
		List<MediaItem> mediaItems = MediaService.getDirtyMediaItemsInRepository(repository.getId());
		Iterator<MediaItem> mediaItemsIt = mediaItems.iterator();
		while ((workerRunning) && (!interuptionRequested) && (mediaItemsIt.hasNext())) {
			MediaItem mediaItem = mediaItemsIt.next();
			try {
				File mediaFile = MediaService.getFile(mediaItem.getId());
				// An item whose file is missing is skipped here; searchForRemovedFiles handles it.
				if ((mediaFile != null) && (mediaFile.exists())) {
					log.info(String.format("Updating '%s' in Library", new Object[] { mediaItem.getTitle() }));
					MediaFileType fileType = mediaItem.getFileType();
					ItemMetadata mergedMetadata = LibraryManager.getInstance().extractMetadata(mediaFile, fileType, repository);
					if ((mergedMetadata == null) || (!workerRunning) || (interuptionRequested)) {
						continue;
					}
					if ((fileType == MediaFileType.AUDIO) && ((mergedMetadata instanceof AudioMetadata))) {
						// The update is applied to the existing item id, not added as a new entry.
						AudioService.updateMusicTrackInLibrary((AudioMetadata) mergedMetadata, mediaItem.getId());
					} else if ((fileType == MediaFileType.VIDEO) && ((mergedMetadata instanceof VideoMetadata))) {
						VideoService.updateVideoInLibrary((VideoMetadata) mergedMetadata, mediaItem.getId());
					} else if ((fileType == MediaFileType.IMAGE) && ((mergedMetadata instanceof ImageMetadata))) {
						ImageService.updateImageInLibrary((ImageMetadata) mergedMetadata, mediaItem.getId());
					} else {
						log.error(String.format("Error during update metadata extraction for file %s. Metadata mismatch.", new Object[] { mediaFile.getName() }));
					}
				}
			} catch (Exception e) {
				log.warn(String.format("Cannot update metadata for file %s. Message: %s", new Object[] { mediaItem.getTitle(), e.getMessage() }), e);
			}
		}
	}

	/**
	 * Listeners run on the updater thread itself, so a slow listener delays the pass.
	 */
	private synchronized void notifyListenersCheckingStarted() {
		if (listeners != null) {
			for (LibraryUpdaterListener listener : listeners)
				listener.libraryUpdateCheckingStarted();
		}
	}

	/**
	 * Called after every pass that reaches the end of the loop body, including passes cut short by
	 * interruptIteration or stopWorker.
	 */
	private synchronized void notifyListenersCheckingFinished() {
		if (listeners != null)
			for (LibraryUpdaterListener listener : listeners)
				listener.libraryUpdateCheckingFinished();
	}
}

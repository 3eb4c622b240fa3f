/*
 * Runs as a background worker that walks the folder tree of each updatable repository and adds to
 * the library any media file it does not already hold. run drives whole passes over all
 * repositories and calls the recursive searchForNewFiles, which uses fileIsVisible to skip hidden
 * entries. A file is added only if its extension maps to a media type the repository supports, and
 * then only after its extracted metadata validates and matches that type. The inherited flags
 * workerRunning, searchingForFiles and isSleeping expose progress, and workerRunning is checked
 * before each repository, folder and file so clearing it ends a pass early. With automatic refresh
 * off, only one pass runs.
 */
package org.zensaria.library.local.metadata;

import java.io.File;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.AbstractLibraryCheckerThread;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks for files to be added to repositories registered in this Library
 * 
 */
public class LibraryAdditionsCheckerThread extends AbstractLibraryCheckerThread {

	private static final Logger log = LoggerFactory.getLogger(LibraryAdditionsCheckerThread.class);

	@Override
	public void run() {
		log.info("Started looking for newly added files");
		workerRunning = true;
		// constantly search for files and add new items to library
		while (workerRunning) {
			searchingForFiles = true;
			// Listeners get one reset per pass, before any add notification of that pass.
			notifyListenersResetForAdding();
			List<Repository> repositories = RepositoryService.getAllRepositories();
			for (Repository repository : repositories) {
				// The try sits around each repository, so one failing repository is logged and
				// skipped while the rest are still scanned.
				try {
					if (workerRunning && LibraryManager.getInstance().isRepositoryUpdatable(repository)) {
						// The repository is marked scanned only when the whole recursive search
						// returns without throwing.
						searchForNewFiles(repository.getFolder(), repository);
						// at the end mark the repository as scanned
						RepositoryService.markRepositoryAsScanned(repository.getId());
					}
				} catch (Exception e) {
					log.warn("An error occured while scanning for item to be added, will continue", e);
				}
			}

			searchingForFiles = false;
			if (Configuration.isAutomaticLibraryRefresh()) {
				try {
					if (workerRunning) {
						isSleeping = true;
						// The interval is taken as minutes, so a setting of 30 sleeps 30 * 60 *
						// 1000 = 1,800,000 ms before the next pass.
						Thread.sleep(Configuration.getAutomaticLibraryRefreshInterval() * 60 * 1000);
						isSleeping = false;
					}
				} catch (InterruptedException ex) {
					// An interrupt only cuts the sleep short, and the loop starts a new pass at
					// once if workerRunning is still true.
					isSleeping = false;
				}
			} else {
				// With automatic refresh off, the loop ends after this single pass.
				workerRunning = false;
			}
		}
		log.info("Finished looking for newly added files");
	}

	/**
	 * Find and add into the current library new media items
	 * 
	 * @param folder
	 *            folder to search in
	 * @param repository
	 *            repository
	 */
	protected void searchForNewFiles(File folder, Repository repository) {
		boolean searchHidden = Configuration.isSearchHiddenFiles();

		if (workerRunning && folder.isDirectory() && folder.exists()) {
			log.debug(String.format("Looking for files to share in folder: %s", folder.getAbsolutePath()));

			File[] files = folder.listFiles();

			int i = 0;
			// listFiles returns null when the folder cannot be listed, and the loop then does
			// nothing for this folder.
			while (workerRunning && files != null && i < files.length) {
				File file = files[i++];
				// Scan any directories below
				if (file.isDirectory()) {
					// A hidden directory is skipped with its whole subtree when hidden files are
					// not searched.
					if (fileIsVisible(searchHidden, file)) {
						searchForNewFiles(file, repository);
					}
				} else {
					try {
						// Is the file visible for the current hidden files setting?
						if (fileIsVisible(searchHidden, file)) {
							String fileExtension = FileUtils.getFileExtension(file);
							MediaFileType fileType = MediaFileType.findMediaFileTypeByExtension(fileExtension);

							// A null type means the extension is not a known media extension, so
							// the file is ignored.
							if (fileType != null && repository.getSupportedFileTypes().contains(fileType)) {
								// sleep for a short time before processing the file
								ThreadUtils.currentThreadSleep(20);
								log.debug(String.format("Found file '%s', checking if it's already in the Library", file.getName()));
								// Do we already know about this file?
								boolean mediaPresent = MediaService.isMediaPresentInLibrary(file);

								// no, let's add it to the library now
								if (!mediaPresent && file.exists() && workerRunning) {
									log.debug("File not in Library, will add it");
									LocalItemMetadata mergedMetadata = LibraryManager.getInstance().extractMetadata(file, fileType, repository);
									if (mergedMetadata != null && workerRunning) {
										// An InvalidMetadataException from here or from extraction
										// is caught below and only skips this file.
										mergedMetadata.validateMetadata();

										boolean newAdded = false;
										// Both the type from the extension and the class of the
										// extracted metadata must agree, otherwise nothing is
										// stored and a mismatch is logged.
										if (fileType == MediaFileType.AUDIO && mergedMetadata instanceof AudioMetadata) {
											AudioService.addMusicTrackToLibrary((AudioMetadata) mergedMetadata, repository);
											newAdded = true;
										} else if (fileType == MediaFileType.VIDEO && mergedMetadata instanceof VideoMetadata) {
											VideoService.addVideoToLibrary((VideoMetadata) mergedMetadata, repository);
											newAdded = true;
										} else if (fileType == MediaFileType.IMAGE && mergedMetadata instanceof ImageMetadata) {
											ImageService.addImageToLibrary((ImageMetadata) mergedMetadata, repository);
											newAdded = true;
										} else {
											log.error(String.format("Error during metadata extraction for file %s. Metadata mismatch.", file.getName()));
										}
										if (newAdded) {
											log.info(String.format("Added file '%s' (title: %s) to Library", file.getName(), mergedMetadata.getTitle()));
											notifyListenersAdd(fileType, file.getName());
										}
									}
								}
							}
						}
					} catch (InvalidMetadataException ime) {
						log.warn(String.format("Cannot add file %s because of invalid metadata. Message: %s", file.getName(),
								ime.getMessage()));
					} catch (Exception e) {
						log.warn(String.format("Cannot add file %s because of an unexpected error. Message: %s", file.getName(),
								e.getMessage()), e);
					}
				}
			}
		}
	}

	private boolean fileIsVisible(boolean searchHidden, File file) {
		// This reduces to searchHidden || !file.isHidden(), so every file passes when hidden files
		// are searched.
		return searchHidden || (!searchHidden && !file.isHidden());
	}
}

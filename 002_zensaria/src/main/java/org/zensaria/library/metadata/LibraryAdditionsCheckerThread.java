/*
 * Runs in the background to find files that are not yet in the library and add them. Each pass
 * walks every updatable repository folder depth first and extracts and validates metadata for new
 * media files. It stores each file through the service for its type, notifies listeners, and marks
 * the repository as scanned. With automatic refresh on, the thread sleeps for the configured
 * number of minutes between passes; otherwise it ends after one pass. The workerRunning flag is
 * checked at every step, so clearing it stops the walk at the next file. searchingForFiles is true
 * only while a pass is in progress.
 */
package org.zensaria.library.metadata;

import java.io.File;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.LibraryManager;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.service.AudioService;
import org.zensaria.library.service.ImageService;
import org.zensaria.library.service.MediaService;
import org.zensaria.library.service.RepositoryService;
import org.zensaria.library.service.VideoService;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryAdditionsCheckerThread extends AbstractLibraryCheckerThread {
    private static final Logger log = LoggerFactory.getLogger(LibraryAdditionsCheckerThread.class);

    /**
     * One repository's failure is logged and the loop moves to the next. A repository is marked
     * scanned only when its search returns without throwing.
     */
    public void run() {
        log.info("Started looking for newly added files");
        workerRunning = true;
        while (workerRunning) {
            searchingForFiles = true;
            List<Repository> repositories = RepositoryService.getAllRepositories();
            for (Repository repository : repositories)
                try {
                    if ((workerRunning) && (LibraryManager.getInstance().isRepositoryUpdatable(repository))) {
                        searchForNewFiles(repository.getFolder(), repository);
                        // Once marked, the repository is skipped on later passes unless it is set
                        // to keep scanning for updates.
                        RepositoryService.markRepositoryAsScanned(repository.getId());
                    }
                } catch (Exception e) {
                    log.warn("An error occured while scanning for item to be added, will continue", e);
                }
            searchingForFiles = false;
            if (Configuration.isAutomaticLibraryRefresh())
                try {
                    if (workerRunning) {
                        isSleeping = true;
                        // The interval is given in minutes. For example, 30 becomes 30 × 60 × 1000
                        // = 1,800,000 ms.
                        Thread.sleep(Configuration.getAutomaticLibraryRefreshInterval().intValue() * 60 * 1000);
                        isSleeping = false;
                    }
                } catch (InterruptedException e) {
                    // An interrupt during the sleep is treated as a stop request and ends the
                    // loop.
                    workerRunning = false;
                }
            else {
                // With automatic refresh off, the thread ends after this single pass.
                workerRunning = false;
            }
        }

        log.info("Finished looking for newly added files");
    }

    /**
     * Descends into subdirectories recursively, skipping hidden ones unless configured otherwise.
     * Each file is handled in its own try, so one bad file never stops the rest of the folder.
     */
    protected void searchForNewFiles(File folder, Repository repository) {
        boolean searchHidden = Configuration.isSearchHiddenFiles();
        if ((workerRunning) && (folder.isDirectory())) {
            log.debug(String.format("Looking for files to share in folder: %s", new Object[] { folder.getAbsolutePath() }));
            File[] files = folder.listFiles();
            // The index advances inside the body. The loop re-checks workerRunning and a null
            // listing before each entry.
            for (int i = 0; (workerRunning) && (files != null) && (i < files.length);) {
                File file = files[(i++)];
                if (file.isDirectory()) {
                    if (fileIsVisible(searchHidden, file)) {
                        searchForNewFiles(file, repository);
                    }
                } else
                    try {
                        if (fileIsVisible(searchHidden, file)) {
                            String fileExtension = FileUtils.getFileExtension(file);
                            MediaFileType fileType = MediaFileType.findMediaFileTypeByExtension(fileExtension);
                            // Files whose extension maps to no type, or to a type the repository
                            // does not accept, are passed over silently.
                            if ((fileType != null) && (repository.getSupportedFileTypes().contains(fileType))) {
                                // A 20 ms pause for each candidate file keeps the scan from
                                // saturating the disk and CPU.
                                ThreadUtils.currentThreadSleep(20L);

                                log.debug(String.format("Found file '%s', checking if it's already in the Library",
                                        new Object[] { file.getName() }));
                                // The presence check comes before extraction, so files already in
                                // the library never pay the extraction cost.
                                boolean mediaPresent = MediaService.isMediaPresentInLibrary(file);
                                if ((!mediaPresent) && (workerRunning)) {
                                    log.debug("File not in Library, will add it");
                                    ItemMetadata mergedMetadata = LibraryManager.getInstance().extractMetadata(file,
                                            fileType, repository);
                                    // A null result means the embedded read failed or the format
                                    // is unsupported, and the file is skipped without a further
                                    // message.
                                    if ((mergedMetadata != null) && (workerRunning)) {
                                        // Throws InvalidMetadataException for incomplete metadata.
                                        // The catch below logs it and moves to the next file.
                                        mergedMetadata.validateMetadata();
                                        boolean newAdded = false;
                                        // The file type and the metadata class must agree. On a
                                        // mismatch an error is logged, nothing is stored and no
                                        // listener is told.
                                        if ((fileType == MediaFileType.AUDIO)
                                                && ((mergedMetadata instanceof AudioMetadata))) {
                                            AudioService.addMusicTrackToLibrary((AudioMetadata) mergedMetadata,
                                                    repository);
                                            newAdded = true;
                                        } else if ((fileType == MediaFileType.VIDEO)
                                                && ((mergedMetadata instanceof VideoMetadata))) {
                                            VideoService.addVideoToLibrary((VideoMetadata) mergedMetadata, repository);
                                            newAdded = true;
                                        } else if ((fileType == MediaFileType.IMAGE)
                                                && ((mergedMetadata instanceof ImageMetadata))) {
                                            ImageService.addImageToLibrary((ImageMetadata) mergedMetadata, repository);
                                            newAdded = true;
                                        } else {
                                            log.error(String
                                                    .format("Error during metadata extraction for file %s. Metadata mismatch.", file.getName()));
                                        }
                                        if (newAdded) {
                                            log.info(String.format("Added file '%s' (title: %s) to Library",
                                                    new Object[] { file.getName(), mergedMetadata.getTitle() }));
                                            // Listeners are told only after a successful store.
                                            // With the CDS listener, this raises its update flag.
                                            notifyListenersAdd(file);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (InvalidMetadataException ime) {
                        log.warn(String.format("Cannot add file %s because of invalid metadata. Message: %s",
                                new Object[] { file.getName(), ime.getMessage() }));
                    } catch (Exception e) {
                        log.warn(String.format("Cannot add file %s because of an unexpected error. Message: %s",
                                new Object[] { file.getName(), e.getMessage() }), e);
                    }
            }
        }
    }

    private boolean fileIsVisible(boolean searchHidden, File file) {
        // True when hidden files are included or the file is not hidden.
        return searchHidden || ((!searchHidden) && (!file.isHidden()));
    }
}

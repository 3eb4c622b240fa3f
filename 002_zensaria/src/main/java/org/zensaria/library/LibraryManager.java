/*
 * Coordinates background library scanning and per-file metadata extraction through one lazily
 * created manager. The manager owns two checker threads, one for additions and one for updates,
 * and both report to a single shared CDS listener. Each thread is started only when no live worker
 * exists and updates are not paused. It is stopped by signalling it and then polling until it
 * dies. pauseUpdates blocks restarts before stopping both threads, and resumeUpdates restarts them
 * only when automatic refresh is configured. extractMetadata runs the extractors registered for a
 * file type, skips online-source extractors for repositories without online metadata, and merges
 * the results so later extractors win.
 */
package org.zensaria.library;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.AbstractLibraryCheckerThread;
import org.zensaria.library.metadata.CDSLibraryIndexingListener;
import org.zensaria.library.metadata.ItemMetadata;
import org.zensaria.library.metadata.LibraryAdditionsCheckerThread;
import org.zensaria.library.metadata.LibraryIndexingListener;
import org.zensaria.library.metadata.LibraryUpdatesCheckerThread;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.metadata.MetadataFactory;
import org.zensaria.library.metadata.extractor.ExtractorType;
import org.zensaria.library.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.metadata.extractor.MetadataExtractor;
import org.zensaria.library.metadata.extractor.MetadataExtractorFactory;
import org.zensaria.library.metadata.extractor.video.OnlineVideoSourcesMetadataExtractor;
import org.zensaria.library.service.MediaService;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryManager {
    private static final Logger log = LoggerFactory.getLogger(LibraryManager.class);
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static LibraryManager instance;
    private LibraryUpdatesCheckerThread libraryUpdatesCheckerThread;
    private LibraryAdditionsCheckerThread libraryAdditionsCheckerThread;
    /**
     * Built once in the constructor. Constructing it starts its notifier thread, so one notifier
     * serves both checker threads.
     */
    private LibraryIndexingListener cdsListener;
    /**
     * While true, both start methods return without starting anything. Only resumeUpdates clears
     * it.
     */
    private boolean updatePaused = false;

    public static LibraryManager getInstance() {
        if (instance == null) {
            instance = new LibraryManager();
        }
        return instance;
    }

    private LibraryManager() {
        this.cdsListener = new CDSLibraryIndexingListener();
    }

    /**
     * A thread object cannot be restarted, so a fresh one is built whenever the previous worker
     * has finished. A call made while a worker still runs, or while paused, does nothing. Daemon
     * status keeps the scan from holding the JVM open.
     */
    public synchronized void startLibraryUpdatesCheckerThread() {
        if (((libraryUpdatesCheckerThread == null) || ((libraryUpdatesCheckerThread != null) && (!libraryUpdatesCheckerThread
                .isWorkerRunning()))) && (!updatePaused)) {
            libraryUpdatesCheckerThread = new LibraryUpdatesCheckerThread();
            libraryUpdatesCheckerThread.setName(libraryUpdatesCheckerThread.getClass().getSimpleName());
            libraryUpdatesCheckerThread.setDaemon(true);
            libraryUpdatesCheckerThread.setPriority(Thread.MIN_PRIORITY);
            libraryUpdatesCheckerThread.addListener(cdsListener);
            libraryUpdatesCheckerThread.start();
        }
    }

    public synchronized void startLibraryAdditionsCheckerThread() {
        if (((libraryAdditionsCheckerThread == null)
                || ((libraryAdditionsCheckerThread != null) && (!libraryAdditionsCheckerThread.isWorkerRunning())))
                && (!updatePaused)) {
            libraryAdditionsCheckerThread = new LibraryAdditionsCheckerThread();
            libraryAdditionsCheckerThread.setName(libraryAdditionsCheckerThread.getClass().getSimpleName());
            libraryAdditionsCheckerThread.setDaemon(true);
            // One step above the updates thread, so new files get slightly more scheduling weight
            // than rescans.
            libraryAdditionsCheckerThread.setPriority(Thread.MIN_PRIORITY + 1);
            libraryAdditionsCheckerThread.addListener(cdsListener);
            libraryAdditionsCheckerThread.start();
        }
    }

    /**
     * Clearing the reference after the blocking stop makes isUpdatesInProcess return false. It
     * also lets the next start build a new thread.
     */
    public synchronized void stopLibraryUpdatesCheckerThread() {
        stopThread(libraryUpdatesCheckerThread);
        libraryUpdatesCheckerThread = null;
    }

    public synchronized void stopLibraryAdditionsCheckerThread() {
        stopThread(libraryAdditionsCheckerThread);
        libraryAdditionsCheckerThread = null;
    }

    /**
     * The flag is set before stopping, so no start call can bring a thread back until
     * resumeUpdates runs. Additions are stopped before updates.
     */
    public synchronized void pauseUpdates() {
        updatePaused = true;
        stopLibraryAdditionsCheckerThread();
        stopLibraryUpdatesCheckerThread();
    }

    /**
     * With automatic refresh off, only the flag is cleared and no thread is restarted.
     */
    public synchronized void resumeUpdates() {
        updatePaused = false;
        if (Configuration.isAutomaticLibraryRefresh()) {
            startLibraryAdditionsCheckerThread();
            startLibraryUpdatesCheckerThread();
        }
    }

    /**
     * Not synchronized. It is false while the thread sleeps between passes, because
     * searchingForFiles is cleared before the sleep.
     */
    public boolean isAdditionsInProcess() {
        return (libraryAdditionsCheckerThread != null) && (libraryAdditionsCheckerThread.isSearchingForFiles());
    }

    public boolean isUpdatesInProcess() {
        return (libraryUpdatesCheckerThread != null) && (libraryUpdatesCheckerThread.isSearchingForFiles());
    }

    /**
     * Returns null when an embedded extractor fails with an IOException or any extractor reports
     * an unsupported format. Otherwise it returns merged metadata, even when no extractor produced
     * anything. For example, with extractors [EMBEDDED, online video] and a repository without
     * online support, only the embedded result is merged.
     */
    public ItemMetadata extractMetadata(File mediaFile, MediaFileType fileType, Repository repository) {
        List<MetadataExtractor> extractors = MetadataExtractorFactory.getInstance().getExtractors(fileType);
        List<ItemMetadata> metadataList = new ArrayList<ItemMetadata>(extractors.size());
        try {
            for (MetadataExtractor extractor : extractors) {
                try {
                    if (isExtractorSupportedByRepository(extractor, repository)) {
                        ItemMetadata metadata = extractor.extract(mediaFile, fileType, repository);
                        if (metadata != null) {
                            log.debug(String.format("Metadata found via extractor %s: %s", extractor.getExtractorType(),
                                    metadata.toString()));
                            metadataList.add(metadata);
                        }
                    }
                } catch (IOException ioe) {
                    log.warn(String.format("Cannot read metadata of file %s via extractor %s. Message: %s",
                            new Object[] { mediaFile.getPath(), extractor.getExtractorType(), ioe.getMessage() }));
                    // An unreadable file under the embedded extractor aborts the whole file, so
                    // the caller skips it. IO failures of other extractors only drop that one
                    // source.
                    if (extractor.getExtractorType() == ExtractorType.EMBEDDED) {
                        return null;
                    }
                }
            }
            ItemMetadata mergedMetadata = mergeMetadata(metadataList, fileType);
            return mergedMetadata;
        } catch (InvalidMediaFormatException ime) {
            log.debug(String.format("Skipping processing metadata for an unsupported file. Message: %s",
                    new Object[] { ime.getMessage() }));
        }
        return null;
    }

    /**
     * Only marks stored items of this type as dirty. No extraction happens here.
     */
    public void forceMetadataUpdate(MediaFileType fileType) {
        log.info(String.format("Forcing metadata update for '%s' media files", new Object[] { fileType }));
        MediaService.markMediaItemsAsDirty(fileType);
    }

    /**
     * A repository qualifies when it has never been scanned or is flagged to keep scanning. After
     * its first scan, the additions thread skips it otherwise.
     */
    public boolean isRepositoryUpdatable(Repository rep) {
        if (rep.getLastScanned() == null) {
            return true;
        }
        if (rep.isKeepScanningForUpdates()) {
            return true;
        }
        return false;
    }

    /**
     * Reverses the caller's list in place. For example, [embedded, online] becomes [online,
     * embedded]: online fills the empty instance first, and embedded then fills only the fields
     * still unset. An empty list yields a fresh instance with only placeholders.
     */
    protected ItemMetadata mergeMetadata(List<ItemMetadata> metadataList, MediaFileType fileType) {
        ItemMetadata mergedMetadata = MetadataFactory.getMetadataInstance(fileType);

        // merge keeps the first value set, so reversing lets later extractors take precedence
        Collections.reverse(metadataList);

        for (ItemMetadata metadata : metadataList) {
            mergedMetadata.merge(metadata);
        }

        // Placeholders go in only after every source is merged, so an "Unknown" never blocks a
        // real value from a later source.
        mergedMetadata.fillInUnknownEntries();
        return mergedMetadata;
    }

    /**
     * Blocks the caller until the thread has died, checking every 100 ms. The stop methods call
     * this while holding the manager's lock, so other synchronized manager calls wait as well. A
     * null thread is ignored.
     */
    protected void stopThread(AbstractLibraryCheckerThread thread) {
        if (thread != null) {
            thread.stopWorker();
            while (thread.isAlive()) {
                ThreadUtils.currentThreadSleep(100L);
            }
        }
    }

    /**
     * Only online video extractors depend on the repository's setting; every other extractor is
     * always allowed.
     */
    private boolean isExtractorSupportedByRepository(MetadataExtractor extractor, Repository repository) {
        if ((extractor instanceof OnlineVideoSourcesMetadataExtractor)) {
            if (repository.isSupportsOnlineMetadata()) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }
}

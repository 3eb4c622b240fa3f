/*
 * Runs the local library as a single shared instance. It starts and stops three background workers
 * (an updates checker, an additions checker and a playlist maintainer), and it extracts metadata
 * for single files. Every worker reports to the one cdsListener created in the constructor, and
 * the status getters read their values back from that listener. pauseUpdates and resumeUpdates
 * switch the updatePaused flag that every start method checks, and they stop or start the workers
 * together.
 */
package org.zensaria.library.local;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.AbstractLibraryManager;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.metadata.CDSLibraryIndexingListener;
import org.zensaria.library.local.metadata.LibraryAdditionsCheckerThread;
import org.zensaria.library.local.metadata.LibraryUpdatesCheckerThread;
import org.zensaria.library.local.metadata.LocalItemMetadata;
import org.zensaria.library.local.metadata.MetadataFactory;
import org.zensaria.library.local.metadata.PlaylistMaintainerThread;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.local.metadata.extractor.InvalidMediaFormatException;
import org.zensaria.library.local.metadata.extractor.MetadataExtractor;
import org.zensaria.library.local.metadata.extractor.MetadataExtractorFactory;
import org.zensaria.library.local.metadata.extractor.MetadataSourceNotAccessibleException;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.metadata.MediaFileType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LibraryManager extends AbstractLibraryManager {
	private static final Logger log = LoggerFactory.getLogger(LibraryManager.class);
	/**
	 * Created on the first getInstance call. The constructor is private, so getInstance is the
	 * only way to get an instance.
	 */
	private static LibraryManager instance;
	private LibraryUpdatesCheckerThread libraryUpdatesCheckerThread;
	private LibraryAdditionsCheckerThread libraryAdditionsCheckerThread;
	private PlaylistMaintainerThread playlistMaintainerThread;

	/**
	 * While this is true, the three start methods do nothing, so workers stay stopped until
	 * resumeUpdates clears it.
	 */
	private boolean updatePaused = false;

	public static LibraryManager getInstance() {
		if (instance == null) {
			instance = new LibraryManager();
		}
		return instance;
	}

	private LibraryManager() {
		// The cdsListener field is inherited. One listener is shared by all three workers, which
		// is why the status getters below can cast it back to CDSLibraryIndexingListener.
		cdsListener = new CDSLibraryIndexingListener();
	}

	public synchronized void startLibraryUpdatesCheckerThread() {
		// The condition reduces to "no worker, or a worker that has stopped running" and "not
		// paused". A live worker is left alone, so repeated calls never start duplicates. Priority
		// 1 is Thread.MIN_PRIORITY, and daemon status keeps the worker from holding the JVM open.
		if (((libraryUpdatesCheckerThread == null) || ((libraryUpdatesCheckerThread != null) && (!libraryUpdatesCheckerThread.isWorkerRunning()))) && (!this.updatePaused)) {
			this.libraryUpdatesCheckerThread = new LibraryUpdatesCheckerThread();
			this.libraryUpdatesCheckerThread.setName("LibraryUpdatesCheckerThread");
			this.libraryUpdatesCheckerThread.setDaemon(true);
			this.libraryUpdatesCheckerThread.setPriority(1);
			this.libraryUpdatesCheckerThread.addListener(this.cdsListener);
			this.libraryUpdatesCheckerThread.start();
		}
	}

	public synchronized void startLibraryAdditionsCheckerThread() {
		// Works the same way as the updates checker, but runs at priority 2, one step above it.
		if (((this.libraryAdditionsCheckerThread == null) || ((this.libraryAdditionsCheckerThread != null) && (!this.libraryAdditionsCheckerThread.isWorkerRunning()))) && (!this.updatePaused)) {
			this.libraryAdditionsCheckerThread = new LibraryAdditionsCheckerThread();
			this.libraryAdditionsCheckerThread.setName("LibraryAdditionsCheckerThread");
			this.libraryAdditionsCheckerThread.setDaemon(true);
			this.libraryAdditionsCheckerThread.setPriority(2);
			this.libraryAdditionsCheckerThread.addListener(this.cdsListener);
			this.libraryAdditionsCheckerThread.start();
		}
	}

	public synchronized void startPlaylistMaintainerThread() {
		if (((this.playlistMaintainerThread == null) || ((this.playlistMaintainerThread != null) && (!this.playlistMaintainerThread.isWorkerRunning()))) && (!this.updatePaused)) {
			this.playlistMaintainerThread = new PlaylistMaintainerThread();
			this.playlistMaintainerThread.setName("PlaylistMaintainerThread");
			this.playlistMaintainerThread.setDaemon(true);
			this.playlistMaintainerThread.setPriority(2);
			this.playlistMaintainerThread.addListener(this.cdsListener);
			this.playlistMaintainerThread.start();
		}
	}

	public synchronized void stopLibraryUpdatesCheckerThread() {
		// The field is cleared after stopThread so the next start call builds a fresh thread, and
		// isUpdatesInProcess then reports false.
		stopThread(this.libraryUpdatesCheckerThread);
		this.libraryUpdatesCheckerThread = null;
	}

	public synchronized void stopLibraryAdditionsCheckerThread() {
		stopThread(this.libraryAdditionsCheckerThread);
		this.libraryAdditionsCheckerThread = null;
	}

	public synchronized void stopPlaylistMaintainerThread() {
		stopThread(this.playlistMaintainerThread);
		this.playlistMaintainerThread = null;
	}

	public synchronized void pauseUpdates() {
		// The flag is set before the workers stop, so any start call made after this returns is
		// ignored until resumeUpdates.
		this.updatePaused = true;
		stopLibraryAdditionsCheckerThread();
		stopLibraryUpdatesCheckerThread();
		stopPlaylistMaintainerThread();
	}

	public synchronized void resumeUpdates() {
		// The flag has to be cleared first, because every start method checks it. The two checker
		// workers restart only when automatic library refresh is configured, while the playlist
		// maintainer always restarts.
		this.updatePaused = false;
		if (Configuration.isAutomaticLibraryRefresh()) {
			startLibraryAdditionsCheckerThread();
			startLibraryUpdatesCheckerThread();
		}
		startPlaylistMaintainerThread();
	}

	public boolean isAdditionsInProcess() {
		// Not synchronized. It reads the field as it stands, and a worker stopped by
		// stopLibraryAdditionsCheckerThread reports false because the field is null.
		return (this.libraryAdditionsCheckerThread != null) && (this.libraryAdditionsCheckerThread.isSearchingForFiles());
	}

	public boolean isUpdatesInProcess() {
		return (this.libraryUpdatesCheckerThread != null) && (this.libraryUpdatesCheckerThread.isSearchingForFiles());
	}

	public String getLastAddedFileName() {
		return ((CDSLibraryIndexingListener) this.cdsListener).getLastAddedFile();
	}

	public Integer getNumberOfRecentlyAddedFiles() {
		return ((CDSLibraryIndexingListener) this.cdsListener).getNumberOfAddedFiles();
	}

	public String getUpdateId(MediaFileType fileType) {
		return ((CDSLibraryIndexingListener) this.cdsListener).getUpdateId(fileType);
	}

	public LocalItemMetadata extractMetadata(File mediaFile, MediaFileType fileType, Repository repository) {
		// Runs every extractor registered for the file type. It skips descriptive extractors the
		// repository does not support and collects each non-null result. If the EMBEDDED extractor
		// hits an unsupported format or an IOException, the method returns null for the whole
		// file. The same failures from any other extractor are only logged. An unreachable
		// metadata source marks the merged result dirty instead.
		List<MetadataExtractor> extractors = MetadataExtractorFactory.getInstance().getExtractors(fileType);

		List<LocalItemMetadata> metadataList = new ArrayList<LocalItemMetadata>(extractors.size());

		boolean dirtyMetadata = false;
		for (MetadataExtractor extractor : extractors) {
			try {
				if (!isExtractorSupportedByRepository(extractor, repository)) {
					continue;
				}

				LocalItemMetadata metadata = extractor.extract(mediaFile, fileType, repository);
				if (metadata != null) {
					log.debug(String.format("Metadata found via extractor %s: %s", new Object[] { extractor.getExtractorType(), metadata.toString() }));
					metadataList.add(metadata);
				}
			} catch (MetadataSourceNotAccessibleException e) {
				log.warn(String.format("Extractor %s failed to connect to metadata source for file %s, will try again later: %s", new Object[] { extractor.getExtractorType(), mediaFile.getPath(), e.getMessage() }));

				// The loop goes on to the remaining extractors. The flag only reaches the result
				// later, through setDirty in mergeMetadata.
				dirtyMetadata = true;
			} catch (InvalidMediaFormatException e) {
				if (extractor.getExtractorType() == ExtractorType.EMBEDDED) {
					log.warn(String.format("Skipping processing metadata for an unsupported file (%s). Message: %s", new Object[] { mediaFile.getPath(), e.getMessage() }));

					return null;
				}
				log.debug(String.format("Skipping processing metadata for an unsupported file (%s). Message: %s", new Object[] { mediaFile.getPath(), e.getMessage() }));
			} catch (IOException e) {
				log.warn(String.format("Cannot read metadata of file %s via extractor %s. Message: %s", new Object[] { mediaFile.getPath(), extractor.getExtractorType(), e.getMessage() }));
				if (extractor.getExtractorType() == ExtractorType.EMBEDDED) {
					return null;
				}
			}
		}

		// Runs even when every extractor was skipped or failed, so a file can still get a merged
		// object holding only what fillInUnknownEntries supplies.
		LocalItemMetadata mergedMetadata = mergeMetadata(metadataList, fileType, dirtyMetadata);

		return mergedMetadata;
	}

	public void forceMetadataUpdate(MediaFileType fileType) {
		log.info(String.format("Forcing metadata update for '%s' media files", new Object[] { fileType }));
		MediaService.markMediaItemsAsDirty(fileType);
	}

	/**
	 * Returns true for a repository that has never been scanned, or for one set to keep scanning
	 * for updates.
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

	protected LocalItemMetadata mergeMetadata(List<LocalItemMetadata> metadataList, MediaFileType fileType, boolean dirtyMetadata) {
		LocalItemMetadata mergedMetadata = MetadataFactory.getMetadataInstance(fileType);
		// Collections.reverse changes the passed list in place. With extractors returned as [A, B,
		// C], the merges run C, then B, then A, so the factory's first extractor is merged last.
		Collections.reverse(metadataList);
		for (LocalItemMetadata metadata : metadataList) {
			mergedMetadata.merge(metadata);
		}

		// fillInUnknownEntries runs only after all merges, so it sees the combined result. The
		// dirty flag is then set whatever it was before.
		mergedMetadata.fillInUnknownEntries();
		mergedMetadata.setDirty(dirtyMetadata);

		return mergedMetadata;
	}

	private boolean isExtractorSupportedByRepository(MetadataExtractor extractor, Repository repository) {
		// Only descriptive extractors depend on the repository setting. All other extractor types
		// always run.
		if (extractor.getExtractorType().isDescriptiveMetadataExtractor()) {
			if (repository.isSupportsDescriptiveMetadata()) {
				return true;
			}

			return false;
		}

		return true;
	}
}

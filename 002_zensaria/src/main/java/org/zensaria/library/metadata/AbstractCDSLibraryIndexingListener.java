package org.zensaria.library.metadata;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
import org.zensaria.util.ZensariaThreadFactory;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base implementation that listens for library modifications. The library media item update ids are being cached and ContentDirectory instance updated about the
 * changes in a periodical manner.
 */
public abstract class AbstractCDSLibraryIndexingListener implements LibraryIndexingListener {

	private static final Logger log = LoggerFactory.getLogger(AbstractCDSLibraryIndexingListener.class);
	private static final int UPDATE_THREAD_INTERVAL_SECONDS = 5;
	private int threadUpdateInterval = UPDATE_THREAD_INTERVAL_SECONDS;
	protected ContentDirectory cds;
	private AtomicBoolean libraryUpdated = new AtomicBoolean(false);
	private String lastAddedFile;
	private int numberOfAddedFiles = 0;
	private Map<MediaFileType, String> fileTypeUpdateIds = new HashMap<MediaFileType, String>();

	public AbstractCDSLibraryIndexingListener() {
		this.cds = (ContentDirectory) Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");

		// start library updater thread
		ZensariaThreadFactory.getInstance().newThread(new CDSNotifierThread(), "CDS library notifier", true).start();

		// Update ids for all three types are set here, so getUpdateId returns a value for them
		// before any item event arrives.
		storeNewUpdateId(MediaFileType.IMAGE);
		storeNewUpdateId(MediaFileType.VIDEO);
		storeNewUpdateId(MediaFileType.AUDIO);
	}

	/**
	 * The notifier thread is already running when the interval is assigned, so its first sleep may
	 * still use the 5 second default.
	 */
	public AbstractCDSLibraryIndexingListener(int intervalSeconds) {
		this();
		this.threadUpdateInterval = intervalSeconds;
	}

	/**
	 * Reset values that indicate the last item added and how many items were added - for a new library adding cycle.
	 */
	public void resetForAdding() {
		lastAddedFile = null;
		numberOfAddedFiles = 0;
	}

	public void itemAdded(MediaFileType fileType, String file) {
		this.lastAddedFile = file;
		this.numberOfAddedFiles++;
		storeNewUpdateId(fileType);
		// Only a flag is set; events within one interval collapse into a single performCDSUpdate
		// call.
		isLibraryUpdated().set(true);
	}

	public void itemDeleted(MediaFileType fileType, String file) {
		storeNewUpdateId(fileType);
		isLibraryUpdated().set(true);
	}

	public void itemUpdated(MediaFileType fileType, String file) {
		storeNewUpdateId(fileType);
		isLibraryUpdated().set(true);
	}

	/**
	 * Implement actual update of the media files
	 */
	protected abstract void performCDSUpdate();

	protected void notifyCDS() {
		log.debug("Library updated, notifying CDS");
		isLibraryUpdated().set(false);
		performCDSUpdate();
	}

	public String getUpdateId(MediaFileType fileType) {
		return fileTypeUpdateIds.get(fileType);
	}

	public AtomicBoolean isLibraryUpdated() {
		return this.libraryUpdated;
	}

	public String getLastAddedFile() {
		return lastAddedFile;
	}

	public int getNumberOfAddedFiles() {
		return numberOfAddedFiles;
	}

	/**
	 * Generate and store a new update id for a media file type
	 */
	private void storeNewUpdateId(MediaFileType fileType) {
		// A null type changes no id, but callers still raise the update flag.
		if (fileType != null) {
			fileTypeUpdateIds.put(fileType, UUID.randomUUID().toString());
		}
	}

	private class CDSNotifierThread implements Runnable {

		@Override
		public void run() {
			while (true) {
				if (isLibraryUpdated().get()) {
					notifyCDS();
				}

				// The interval is in seconds, so the default of 5 gives 5000 ms between checks.
				ThreadUtils.currentThreadSleep(threadUpdateInterval * 1000);
			}
		}
	}
}

/*
 * Base for library managers; stopThread asks a checker thread to stop, then polls every 100 ms
 * until it is no longer alive, with no timeout.
 */
package org.zensaria.library;

import org.zensaria.library.metadata.AbstractLibraryCheckerThread;
import org.zensaria.library.metadata.LibraryIndexingListener;
import org.zensaria.util.ThreadUtils;

public abstract class AbstractLibraryManager {

	protected LibraryIndexingListener cdsListener;

	protected void stopThread(AbstractLibraryCheckerThread thread) {
		if (thread != null) {
			thread.stopWorker();
			while (thread.isAlive()) {
				ThreadUtils.currentThreadSleep(100L);
			}
		}
	}

}

/*
 * Turns library change events into occasional update-ID increments on the UPnP ContentDirectory
 * service. Every listener callback only raises an atomic flag. A thread started in the constructor
 * checks the flag every five seconds and, when it is set, clears it and increments the update ID
 * once. Any number of changes within one interval therefore produce a single increment.
 */
package org.zensaria.library.metadata;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zensaria.upnp.Device;
import org.zensaria.upnp.service.contentdirectory.ContentDirectory;
import org.zensaria.util.ZensariaThreadFactory;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CDSLibraryIndexingListener implements LibraryIndexingListener {
    private static final Logger log = LoggerFactory.getLogger(CDSLibraryIndexingListener.class);
    private static final int UPDATE_THREAD_INTERVAL_SECONDS = 5;
    /**
     * Looked up by its UPnP service ID when the listener is constructed.
     */
    private ContentDirectory cds = (ContentDirectory) Device.getInstance().getServiceById("urn:upnp-org:serviceId:ContentDirectory");

    private AtomicBoolean libraryUpdated = new AtomicBoolean(false);

    public CDSLibraryIndexingListener() {
        Thread cdsNotifyThread = ZensariaThreadFactory.getInstance().newThread(new CDSNotifierThread(),
                "CDS library notifier", true);
        cdsNotifyThread.start();
    }

    /**
     * The file is ignored. Additions, deletions and updates all just raise the same flag.
     */
    public void itemAdded(File file) {
        isLibraryUpdated().set(true);
    }

    public void itemDeleted(File file) {
        isLibraryUpdated().set(true);
    }

    public void itemUpdated(File file) {
        isLibraryUpdated().set(true);
    }

    /**
     * One increment covers every change flagged since the previous check. The flag is cleared
     * first, so a change flagged during the increment is reported at the next check.
     */
    private void notifyCDS() {
        log.debug("Library updated, notifying CDS");
        isLibraryUpdated().set(false);
        cds.incrementUpdateID();
    }

    public AtomicBoolean isLibraryUpdated() {
        return libraryUpdated;
    }

    private class CDSNotifierThread implements Runnable {
        private CDSNotifierThread() {
        }

        /**
         * Loops for the life of the process. It checks before sleeping, so a change is reported
         * within about five seconds of being flagged.
         */
        public void run() {
            while (true) {
                if (CDSLibraryIndexingListener.this.isLibraryUpdated().get()) {
                    CDSLibraryIndexingListener.this.notifyCDS();
                }
                ThreadUtils.currentThreadSleep(5000L);
            }
        }
    }
}

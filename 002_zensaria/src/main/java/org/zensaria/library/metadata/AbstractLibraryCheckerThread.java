/*
 * Base for a background worker thread. It keeps volatile status flags that other threads read and
 * write, and forwards indexing events to a set of registered listeners. Callers stop the worker
 * with stopWorker or wake it with invoke, and subclasses report changes through the protected
 * notify methods.
 */
package org.zensaria.library.metadata;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractLibraryCheckerThread extends Thread {
    protected volatile boolean workerRunning = false;

    protected volatile boolean searchingForFiles = false;

    protected volatile boolean isSleeping = false;

    protected volatile boolean dontSleep = false;

    /**
     * A HashSet, so registering the same listener instance twice keeps only one entry.
     */
    private Set<LibraryIndexingListener> listeners = new HashSet<>();

    public void stopWorker() {
        workerRunning = false;
        // Clearing the flag first means the interrupted thread sees workerRunning as false when it
        // wakes from a sleep or blocking wait.
        interrupt();
    }

    public void invoke() {
        // The thread is interrupted only while it is sleeping; otherwise the request is recorded
        // in dontSleep.
        if (isSleeping)
            interrupt();
        else
            dontSleep = true;
    }

    public boolean isWorkerRunning() {
        return workerRunning;
    }

    public boolean isSearchingForFiles() {
        return searchingForFiles;
    }

    public void addListener(LibraryIndexingListener listener) {
        listeners.add(listener);
    }

    protected void notifyListenersAdd(MediaFileType fileType, String item) {
        for (LibraryIndexingListener l : listeners)
            l.itemAdded(fileType, item);
    }

    protected void notifyListenersUpdate(MediaFileType fileType, String item) {
        for (LibraryIndexingListener l : listeners)
            l.itemUpdated(fileType, item);
    }

    protected void notifyListenersRemove(MediaFileType fileType, String item) {
        for (LibraryIndexingListener l : listeners)
            l.itemDeleted(fileType, item);
    }

    protected void notifyListenersResetForAdding() {
        for (LibraryIndexingListener l : listeners)
            l.resetForAdding();
    }

}

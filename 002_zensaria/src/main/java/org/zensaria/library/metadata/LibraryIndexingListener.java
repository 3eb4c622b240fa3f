package org.zensaria.library.metadata;

/**
 * Listener of library events which we use to inform about changes in library
 */
public abstract interface LibraryIndexingListener {
    /**
     * Items are identified to listeners by media type and path only.
     */
    public abstract void itemAdded(MediaFileType fileType, String path);

    public abstract void itemUpdated(MediaFileType fileType, String path);

    public abstract void itemDeleted(MediaFileType fileType, String path);

    public abstract void resetForAdding();
}

/*
 * Declares media item lookups by file path or id, the file behind an item, listings per
 * repository, and updates to the dirty flag, the view record and the bookmark.
 */
package org.zensaria.library.dao;

import java.io.File;
import java.util.List;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.metadata.MediaFileType;

public abstract interface MediaItemDAO
{
  public abstract boolean isMediaItemPresent(String mediaFilePath);

  /**
   * ignoreCase selects whether the path must match exactly or regardless of case.
   */
  public abstract MediaItem getMediaItem(String filePath, boolean ignoreCase);

  public abstract MediaItem read(Long id);

  public abstract File getFile(Long mediaItemId);

  public abstract List<MediaItem> getMediaItemsInRepository(Long repositoryId);

  public abstract List<MediaItem> getMediaItemsInRepository(Long repositoryId, MediaFileType fileType);

  public abstract void markMediaItemAsDirty(Long mediaItemId);

  public abstract void markMediaItemsAsDirty(MediaFileType fileType);

  public abstract List<MediaItem> getDirtyMediaItemsInRepository(Long repositoryId);

  public abstract void markMediaItemAsRead(Long mediaItemId);

  public abstract void setMediaItemBookmark(Long mediaItemId, Integer seconds);
}

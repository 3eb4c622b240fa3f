/*
 * Stores a playlist's title, the set of media file types it holds, its file path, its last update
 * date and its repository id, plus an allItemsFound flag. toString shows only the id and title.
 */
package org.zensaria.library.entities;

import java.util.Date;
import java.util.Set;

public class Playlist extends org.zensaria.db.entities.PersistedEntity
{
  /**
   * Declared for other code; setTitle does not check it.
   */
  public static final int TITLE_MAX_LENGTH = 128;
  private String title;
  private Set<org.zensaria.library.metadata.MediaFileType> fileTypes;
  private String filePath;
  private Date dateUpdated;
  private Long repositoryId;
  /**
   * Not a constructor argument, so a new playlist starts with false until setAllItemsFound is
   * called.
   */
  private boolean allItemsFound;
  
  public Playlist(String title, Set<org.zensaria.library.metadata.MediaFileType> fileTypes, String filePath, Date dateUpdated, Long repositoryId) { this.title = title;
    this.fileTypes = fileTypes;
    this.filePath = filePath;
    this.dateUpdated = dateUpdated;
    this.repositoryId = repositoryId;
  }
  
  public String getTitle() {
    return this.title;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public Set<org.zensaria.library.metadata.MediaFileType> getFileTypes() {
    return this.fileTypes;
  }
  
  public void setFileTypes(Set<org.zensaria.library.metadata.MediaFileType> fileTypes) {
    this.fileTypes = fileTypes;
  }
  
  public String getFilePath() {
    return this.filePath;
  }
  
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  
  public Date getDateUpdated() {
    return this.dateUpdated;
  }
  
  public void setDateUpdated(Date dateUpdated) {
    this.dateUpdated = dateUpdated;
  }
  
  public Long getRepositoryId() {
    return this.repositoryId;
  }
  
  public void setRepositoryId(Long repositoryId) {
    this.repositoryId = repositoryId;
  }
  
  public boolean isAllItemsFound() {
    return this.allItemsFound;
  }
  
  public void setAllItemsFound(boolean allItemsFound) {
    this.allItemsFound = allItemsFound;
  }
  
  @Override
  public String toString()
  {
    // %s renders a null id or title as the text null rather than throwing.
    return String.format("Playlist [id=%s, title=%s]", new Object[] { this.id, this.title });
  }
}

/*
 * Represents one persisted library item, either a local file or an online resource, with its file
 * location, size, type, viewing statistics, bookmark and thumbnail id. Whether it is local is
 * derived from its id through OnlineItemId rather than from a stored flag. The online plugin,
 * online item, delivery context and live flag are set by callers after construction. The dirty
 * flag is likewise raised and cleared only by callers.
 */
package org.zensaria.library.entities;

import java.util.Date;

import org.zensaria.delivery.DeliveryContext;

public class MediaItem extends org.zensaria.db.entities.PersistedEntity implements CoverImageEntity
{
  /**
   * Length limits exposed for other code; nothing in this class reads them, so setTitle stores a
   * title of any length.
   */
  public static final int TITLE_MAX_LENGTH = 128;
  public static final int FOURCC_MAX_LENGTH = 6;
  protected String title;
  protected String sortTitle;
  protected Long fileSize;
  protected String fileName;
  protected String filePath;
  protected Date date;
  protected Date lastViewedDate;
  protected Integer numberViewed;
  private Long thumbnailId;
  protected String description;
  protected Integer bookmark;
  protected Long folderId;
  protected Long repositoryId;
  protected org.zensaria.library.metadata.MediaFileType fileType;
  /**
   * Starts false and changes only through setDirty; the setters here do not touch it, so editing a
   * field does not mark the item dirty.
   */
  protected boolean dirty = false;
  
  private org.zensaria.library.online.AbstractUrlExtractor onlineResourcePlugin;
  private org.zensaria.library.online.metadata.OnlineItem onlineItem;
  /**
   * Defaults to DeliveryContext.local(), so an item built by the constructor has a context even if
   * setDeliveryContext is never called.
   */
  private DeliveryContext deliveryContext = DeliveryContext.local();
  /**
   * False until setLive is called, by the boolean default.
   */
  private boolean live;
  
  /**
   * sortTitle, description, bookmark, thumbnailId, numberViewed and lastViewedDate stay null until
   * their setters run; fileType has no setter, so it is fixed here.
   */
  public MediaItem(String title, String fileName, String filePath, Long fileSize, Long folderId, Long repositoryId, Date date, org.zensaria.library.metadata.MediaFileType fileType) {
    this.title = title;
    this.fileName = fileName;
    this.fileSize = fileSize;
    this.folderId = folderId;
    this.repositoryId = repositoryId;
    this.date = date;
    this.fileType = fileType;
    this.filePath = filePath;
  }
  

  public boolean isLocalMedia()
  {
    return isLocalMedia(getId());
  }
  
  /**
   * Local means the id is not one OnlineItemId recognises as an online id; this static form lets
   * callers test a bare id without building a MediaItem.
   */
  public static boolean isLocalMedia(Long mediaItemId) {
    return !org.zensaria.library.online.OnlineItemId.isOnlineItemId(mediaItemId);
  }
  
  public String getTitle() {
    return this.title;
  }
  
  public void setTitle(String title) {
    this.title = title;
  }
  
  public Long getFileSize() {
    return this.fileSize;
  }
  
  public void setFileSize(Long fileSize) {
    this.fileSize = fileSize;
  }
  
  public String getFileName() {
    return this.fileName;
  }
  
  public void setFileName(String fileName) {
    this.fileName = fileName;
  }
  
  public Long getFolderId() {
    return this.folderId;
  }
  
  public void setFolderId(Long folderId) {
    this.folderId = folderId;
  }
  
  public Date getDate() {
    return this.date;
  }
  
  public void setDate(Date date) {
    this.date = date;
  }
  
  public String getDescription() {
    return this.description;
  }
  
  public void setDescription(String description) {
    this.description = description;
  }
  
  public org.zensaria.library.metadata.MediaFileType getFileType() {
    return this.fileType;
  }
  
  public boolean isDirty() {
    return this.dirty;
  }
  
  public void setDirty(boolean dirty) {
    this.dirty = dirty;
  }
  
  public String getSortTitle() {
    return this.sortTitle;
  }
  
  public void setSortTitle(String sortTitle) {
    this.sortTitle = sortTitle;
  }
  
  public Date getLastViewedDate() {
    return this.lastViewedDate;
  }
  
  public void setLastViewedDate(Date lastViewedDate) {
    this.lastViewedDate = lastViewedDate;
  }
  
  public Integer getNumberViewed() {
    return this.numberViewed;
  }
  
  public void setNumberViewed(Integer numberViewed) {
    this.numberViewed = numberViewed;
  }
  
  @Override
  public Long getThumbnailId() {
    return this.thumbnailId;
  }
  
  public void setThumbnailId(Long thumbnailId) {
    this.thumbnailId = thumbnailId;
  }
  
  public Integer getBookmark() {
    return this.bookmark;
  }
  
  public void setBookmark(Integer bookmark) {
    this.bookmark = bookmark;
  }
  
  public org.zensaria.library.online.AbstractUrlExtractor getOnlineResourcePlugin() {
    return this.onlineResourcePlugin;
  }
  
  public void setOnlineResourcePlugin(org.zensaria.library.online.AbstractUrlExtractor onlineResourcePlugin) {
    this.onlineResourcePlugin = onlineResourcePlugin;
  }
  
  public org.zensaria.library.online.metadata.OnlineItem getOnlineItem() {
    return this.onlineItem;
  }
  
  public void setOnlineItem(org.zensaria.library.online.metadata.OnlineItem onlineItem) {
    this.onlineItem = onlineItem;
  }
  
  public boolean isLive() {
    return this.live;
  }
  
  public void setLive(boolean live) {
    this.live = live;
  }
  
  public String getFilePath() {
    return this.filePath;
  }
  
  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
  
  public Long getRepositoryId() {
    return this.repositoryId;
  }
  
  public void setRepositoryId(Long repositoryId) {
    this.repositoryId = repositoryId;
  }
  
  public DeliveryContext getDeliveryContext() {
    return this.deliveryContext;
  }
  
  public void setDeliveryContext(DeliveryContext deliveryContext) {
    this.deliveryContext = deliveryContext;
  }
  
  /**
   * Prints only fileType and fileName, so two items with the same file name and type log
   * identically even if their ids differ.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("MediaItem [fileType=").append(this.fileType).append(", fileName=").append(this.fileName).append("]");
    return builder.toString();
  }
}

/*
 * Describes a remote media source by its URL, file type and kind (feed, live stream or web
 * resource), together with a name, an optional thumbnail, an enabled flag, access group ids and an
 * order value. toZensariaUri packs the source fields into a ZensariaUri. thumbnailChanged compares
 * a given URL with the stored thumbnail.
 */
package org.zensaria.library.entities;

import java.net.URL;

public class OnlineRepository extends org.zensaria.db.entities.PersistedEntity
{
  private String repositoryUrl;
  private org.zensaria.library.metadata.MediaFileType fileType;
  private OnlineRepositoryType repoType;
  private URL thumbnailUrl;
  private String repositoryName;
  /**
   * Enabled by default; thumbnailUrl and accessGroupIds are not constructor arguments, so they
   * start null.
   */
  private boolean enabled = true;
  private java.util.List<Long> accessGroupIds;
  private Integer order;
  
  public static enum OnlineRepositoryType {
    FEED, LIVE_STREAM, WEB_RESOURCE;
    
    private OnlineRepositoryType() {} }
  
  public OnlineRepository(OnlineRepositoryType repoType, String repositoryUrl, org.zensaria.library.metadata.MediaFileType fileType, String repositoryName, Integer order) {
    this.repoType = repoType;
    this.repositoryUrl = repositoryUrl;
    this.fileType = fileType;
    this.repositoryName = repositoryName;
    this.order = order;
  }
  
  /**
   * thumbnailUrl is optional, so it is turned into its string form only when set, and null is
   * passed otherwise; the other four values go in as stored.
   */
  public org.zensaria.util.ZensariaUri toZensariaUri() {
    return new org.zensaria.util.ZensariaUri(this.fileType, this.repoType, this.repositoryUrl, this.thumbnailUrl != null ? this.thumbnailUrl.toString() : null, this.repositoryName);
  }
  
  public String getRepositoryUrl() {
    return this.repositoryUrl;
  }
  
  public void setRepositoryUrl(String repositoryUrl) {
    this.repositoryUrl = repositoryUrl;
  }
  
  public org.zensaria.library.metadata.MediaFileType getFileType() {
    return this.fileType;
  }
  
  public void setFileType(org.zensaria.library.metadata.MediaFileType fileType) {
    this.fileType = fileType;
  }
  
  public OnlineRepositoryType getRepoType() {
    return this.repoType;
  }
  
  public void setRepoType(OnlineRepositoryType repoType) {
    this.repoType = repoType;
  }
  
  public URL getThumbnailUrl() {
    return this.thumbnailUrl;
  }
  
  public void setThumbnailUrl(URL thumbnailUrl) {
    this.thumbnailUrl = thumbnailUrl;
  }
  
  public String getRepositoryName() {
    return this.repositoryName;
  }
  
  public void setRepositoryName(String repositoryName) {
    this.repositoryName = repositoryName;
  }
  
  public boolean isEnabled() {
    return this.enabled;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  public java.util.List<Long> getAccessGroupIds() {
    return this.accessGroupIds;
  }
  
  public void setAccessGroupIds(java.util.List<Long> accessGroupIds) {
    this.accessGroupIds = accessGroupIds;
  }
  
  public Integer getOrder() {
    return this.order;
  }
  
  public void setOrder(Integer order) {
    this.order = order;
  }
  



  /**
   * Includes the inherited id field alongside every declared field.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("OnlineRepository [repositoryUrl=").append(this.repositoryUrl).append(", fileType=").append(this.fileType).append(", repoType=").append(this.repoType).append(", thumbnailUrl=").append(this.thumbnailUrl).append(", repositoryName=").append(this.repositoryName).append(", enabled=").append(this.enabled).append(", accessGroupIds=").append(this.accessGroupIds).append(", order=").append(this.order).append(", id=").append(this.id).append("]");
    return builder.toString();
  }
  
  /**
   * Null counts as a value. Both null gives false, and a stored null with a URL given gives true.
   * A stored URL compared with null gives true because URL.equals(null) is false; otherwise the
   * result is true only when URL.equals finds the two different.
   */
  public boolean thumbnailChanged(URL urlToCompare) {
    if ((this.thumbnailUrl == null) && (urlToCompare == null)) {
      return false;
    }
    if (this.thumbnailUrl == null) {
      return true;
    }
    return !this.thumbnailUrl.equals(urlToCompare);
  }
}

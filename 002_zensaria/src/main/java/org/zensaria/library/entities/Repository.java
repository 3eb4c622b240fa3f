/*
 * Describes a local library root: its folder, the media file types it supports, and the
 * supportsDescriptiveMetadata and keepScanningForUpdates flags, plus the last scan time and access
 * group ids. The first four values are fixed at construction and have no setters. lastScanned and
 * accessGroupIds start null and change only through their setters.
 */
package org.zensaria.library.entities;

import java.io.File;
import java.util.Date;
import java.util.Set;

public class Repository extends org.zensaria.db.entities.PersistedEntity
{
  private File folder;
  private Set<org.zensaria.library.metadata.MediaFileType> supportedFileTypes;
  private boolean supportsDescriptiveMetadata;
  private boolean keepScanningForUpdates;
  private Date lastScanned;
  private java.util.List<Long> accessGroupIds;
  
  public Repository(File folder, Set<org.zensaria.library.metadata.MediaFileType> supportedFileTypes, boolean supportsDescriptiveMetadata, boolean keepScanningForUpdates) { this.folder = folder;
    this.supportedFileTypes = supportedFileTypes;
    this.supportsDescriptiveMetadata = supportsDescriptiveMetadata;
    this.keepScanningForUpdates = keepScanningForUpdates;
  }
  
  /**
   * Prefers the folder's last name component and falls back to the full path when
   * ObjectValidator.isNotEmpty rejects it; File.getName() gives an empty string for a root such as
   * /, so the path is used there. folder must be non-null or this throws NullPointerException.
   */
  public String getRepositoryName() {
    return org.zensaria.util.ObjectValidator.isNotEmpty(this.folder.getName()) ? this.folder.getName() : this.folder.getPath();
  }
  
  public File getFolder() {
    return this.folder;
  }
  
  public Set<org.zensaria.library.metadata.MediaFileType> getSupportedFileTypes() {
    return this.supportedFileTypes;
  }
  
  public boolean isSupportsDescriptiveMetadata() {
    return this.supportsDescriptiveMetadata;
  }
  
  public boolean isKeepScanningForUpdates() {
    return this.keepScanningForUpdates;
  }
  
  public Date getLastScanned() {
    return this.lastScanned;
  }
  
  public void setLastScanned(Date lastScanned) {
    this.lastScanned = lastScanned;
  }
  
  public java.util.List<Long> getAccessGroupIds() {
    return this.accessGroupIds;
  }
  
  public void setAccessGroupIds(java.util.List<Long> accessGroupIds) {
    this.accessGroupIds = accessGroupIds;
  }
  
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    // Leaves out accessGroupIds.
    builder.append("Repository [id=").append(this.id).append(", folder=").append(this.folder).append(", keepScanningForUpdates=").append(this.keepScanningForUpdates).append(", lastScanned=").append(this.lastScanned).append(", supportedFileTypes=").append(this.supportedFileTypes).append(", supportsDescriptiveMetadata=").append(this.supportsDescriptiveMetadata).append("]");
    return builder.toString();
  }
}

/*
 * Declares the ROME feed module interface for this namespace URI, carrying an optional file size
 * and a thumbnail URL per entry.
 */
package org.zensaria.library.online.feed.module.gametrailers;

import com.sun.syndication.feed.module.Module;

public abstract interface GameTrailersExModule
  extends Module
{
  public static final String URI = "http://www.gametrailers.com/rssexplained.php";
  
  public abstract Long getFileSize();
  
  public abstract void setFileSize(Long fileSize);
  
  public abstract String getThumbnailUrl();
  
  public abstract void setThumbnailUrl(String thumbnailUrl);
}

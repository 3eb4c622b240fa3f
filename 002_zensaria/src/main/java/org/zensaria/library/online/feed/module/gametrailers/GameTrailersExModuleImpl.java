/*
 * Holds the file size and thumbnail URL that a feed entry carries in the GameTrailers namespace,
 * as a Rome module tied to the GameTrailersExModule interface and URI.
 */
package org.zensaria.library.online.feed.module.gametrailers;

import com.sun.syndication.feed.module.ModuleImpl;

public class GameTrailersExModuleImpl
  extends ModuleImpl
  implements GameTrailersExModule
{
  private static final long serialVersionUID = -2731190815733560342L;
  private Long fileSize;
  private String thumbnailUrl;
  
  public GameTrailersExModuleImpl()
  {
    // Giving ModuleImpl the interface and URI ties this module to its namespace on an entry.
    super(GameTrailersExModule.class, GameTrailersExModule.URI);
  }
  
  public Class getInterface()
  {
    return GameTrailersExModule.class;
  }
  
  /**
   * Copies both values from another module of this kind.
   */
  public void copyFrom(Object obj)
  {
    // Throws ClassCastException when obj is not a GameTrailersExModule.
    GameTrailersExModule module = (GameTrailersExModule)obj;
    setFileSize(module.getFileSize());
    setThumbnailUrl(module.getThumbnailUrl());
  }
  
  public Long getFileSize()
  {
    return fileSize;
  }
  
  public void setFileSize(Long fileSize)
  {
    this.fileSize = fileSize;
  }
  
  public String getThumbnailUrl()
  {
    return thumbnailUrl;
  }
  
  public void setThumbnailUrl(String thumbnailUrl)
  {
    this.thumbnailUrl = thumbnailUrl;
  }
}

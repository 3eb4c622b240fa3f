/*
 * Holds one cover picture as raw bytes in two renditions, a standard one and an HD one. Each
 * rendition has its own width and height, but both share a single mimeType. All values are set in
 * the constructor and this class declares no setters, so a changed image means building a new
 * instance.
 */
package org.zensaria.library.entities;

import org.zensaria.db.entities.PersistedEntity;

public class CoverImage extends PersistedEntity implements java.io.Serializable
{
  private static final long serialVersionUID = 4659420820184102835L;
  private byte[] imageBytes;
  private String mimeType;
  private int width;
  private int height;
  private byte[] imageBytesHD;
  private int widthHD;
  private int heightHD;
  
  public CoverImage(byte[] imageBytes, String mimeType, int width, int height, byte[] imageBytesHD, int widthHD, int heightHD)
  {
    this.imageBytes = imageBytes;
    this.mimeType = mimeType;
    this.width = width;
    this.height = height;
    this.imageBytesHD = imageBytesHD;
    this.widthHD = widthHD;
    this.heightHD = heightHD;
  }
  
  public byte[] getImageBytes() {
    return this.imageBytes;
  }
  
  public String getMimeType() {
    return this.mimeType;
  }
  
  public int getWidth() {
    return this.width;
  }
  
  public int getHeight() {
    return this.height;
  }
  
  public byte[] getImageBytesHD() {
    return this.imageBytesHD;
  }
  
  public int getWidthHD() {
    return this.widthHD;
  }
  
  public int getHeightHD() {
    return this.heightHD;
  }
}

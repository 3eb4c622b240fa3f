/*
 * Pairs a media file type with an extractor type and an orderNumber, and all three fields have
 * setters.
 */
package org.zensaria.library.entities;

public class MetadataExtractorConfig extends org.zensaria.db.entities.PersistedEntity
{
  private org.zensaria.library.metadata.MediaFileType fileType;
  private org.zensaria.library.local.metadata.extractor.ExtractorType extractorType;
  /**
   * A plain int with no range or uniqueness check here; how it ranks extractors for a file type is
   * decided by the code that reads it.
   */
  private int orderNumber;
  
  public MetadataExtractorConfig(org.zensaria.library.metadata.MediaFileType fileType, org.zensaria.library.local.metadata.extractor.ExtractorType extractorType, int orderNumber)
  {
    this.fileType = fileType;
    this.extractorType = extractorType;
    this.orderNumber = orderNumber;
  }
  
  public org.zensaria.library.metadata.MediaFileType getFileType() {
    return this.fileType;
  }
  
  public void setFileType(org.zensaria.library.metadata.MediaFileType fileType) {
    this.fileType = fileType;
  }
  
  public org.zensaria.library.local.metadata.extractor.ExtractorType getExtractorType() {
    return this.extractorType;
  }
  
  public void setExtractorType(org.zensaria.library.local.metadata.extractor.ExtractorType extractorType) {
    this.extractorType = extractorType;
  }
  
  public int getOrderNumber() {
    return this.orderNumber;
  }
  
  public void setOrderNumber(int orderNumber) {
    this.orderNumber = orderNumber;
  }
}

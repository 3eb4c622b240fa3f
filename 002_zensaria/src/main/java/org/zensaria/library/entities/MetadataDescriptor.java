/*
 * Records one metadata extraction for a media item: the extractor type that ran, the item's id,
 * when it was last updated and an identifier string. It refers to the item by its Long id rather
 * than holding a MediaItem. Every field has a setter, so a record can be updated in place.
 */
package org.zensaria.library.entities;

import java.util.Date;

public class MetadataDescriptor extends org.zensaria.db.entities.PersistedEntity
{
  private Date dateUpdated;
  private org.zensaria.library.local.metadata.extractor.ExtractorType extractorType;
  private Long mediaItemId;
  private String identifier;
  
  /**
   * The argument order differs from the field order: the extractor type comes first and the date
   * third.
   */
  public MetadataDescriptor(org.zensaria.library.local.metadata.extractor.ExtractorType extractorType, Long mediaItemId, Date dateUpdated, String identifier)
  {
    this.extractorType = extractorType;
    this.mediaItemId = mediaItemId;
    this.dateUpdated = dateUpdated;
    this.identifier = identifier;
  }
  
  public Date getDateUpdated() {
    return this.dateUpdated;
  }
  
  public void setDateUpdated(Date dateUpdated) {
    this.dateUpdated = dateUpdated;
  }
  
  public org.zensaria.library.local.metadata.extractor.ExtractorType getExtractorType() {
    return this.extractorType;
  }
  
  public void setExtractorType(org.zensaria.library.local.metadata.extractor.ExtractorType extractorType) {
    this.extractorType = extractorType;
  }
  
  public Long getMediaItemId() {
    return this.mediaItemId;
  }
  
  public void setMediaItemId(Long mediaItemId) {
    this.mediaItemId = mediaItemId;
  }
  
  public String getIdentifier() {
    return this.identifier;
  }
  
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
}

/*
 * Adds to the GenericDAO operations on MetadataDescriptor a removal keyed by media item id and a
 * lookup by media item and ExtractorType.
 */
package org.zensaria.library.dao;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.local.metadata.extractor.ExtractorType;

public abstract interface MetadataDescriptorDAO extends GenericDAO<MetadataDescriptor>
{
  public abstract void removeMetadataDescriptorsForMedia(Long mediaItemId);

  public abstract MetadataDescriptor retrieveMetadataDescriptorForMedia(Long mediaItemId, ExtractorType extractorType);
}

/*
 * Contract that SearchIndexer reads to build a document: each getter feeds one field. The two
 * generate methods give the CDS object and parent ids for an action node, throwing
 * CommandNotSuitableForSearchMetadataException when the node does not apply, and the indexer then
 * skips that node.
 */
package org.zensaria.library.search;

import java.util.List;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.definition.ActionNode;

public abstract interface SearchMetadata
{
  public abstract String generateCDSIdentifier(ActionNode node)
    throws CommandNotSuitableForSearchMetadataException;
  
  public abstract String generateCDSParentIdentifier(ActionNode node)
    throws CommandNotSuitableForSearchMetadataException;
  
  public abstract String getIndexId();
  
  public abstract Long getEntityId();
  
  public abstract MediaFileType getFileType();
  
  public abstract SearchIndexer.SearchCategory getCategory();
  
  public abstract String getSearchableValue();
  
  public abstract ObjectType getObjectType();
  
  public abstract Long getThumbnailId();
  
  public abstract List<String> getContext();
  
  public abstract Long getOnlineRepositoryId();
}

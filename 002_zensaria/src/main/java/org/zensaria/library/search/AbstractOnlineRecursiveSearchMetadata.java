package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.RecursiveIdGenerator;

/**
 * Base for online repositories and their items, whose CDS ids follow the online content hierarchy.
 */
public abstract class AbstractOnlineRecursiveSearchMetadata
  extends AbstractRecursiveSearchMetadata
{
  private final Long onlineRepoId;
  
  public AbstractOnlineRecursiveSearchMetadata(Long entityId, MediaFileType fileType, ObjectType objectType, SearchIndexer.SearchCategory category, String title, Long thumbnailId, Long onlineRepositoryId)
  {
    super(entityId, fileType, objectType, category, title, thumbnailId);
    this.onlineRepoId = onlineRepositoryId;
  }
  
  @Override
  public Long getOnlineRepositoryId()
  {
    return this.onlineRepoId;
  }
  
  /**
   * Without an item id the id of the repository container; with one the item inside it. An item
   * that is not in a container (a single URL repository) is listed at the top on its own.
   */
  protected String buildIdForTheHierarchy(Long repositoryId, Long itemId, boolean isContainerItem)
  {
    if (!isContainerItem) {
      return RecursiveIdGenerator.generateItemObjectId(itemId, null);
    }
    String repositoryObjectId = RecursiveIdGenerator.generateRepositoryObjectId(repositoryId, null, null);
    if (itemId == null) {
      return repositoryObjectId;
    }
    return RecursiveIdGenerator.generateItemObjectId(itemId, repositoryObjectId);
  }
}

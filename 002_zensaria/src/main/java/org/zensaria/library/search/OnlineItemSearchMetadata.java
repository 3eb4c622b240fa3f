/*
 * Indexes an item from an online repository in ONLINE_ITEMS, searchable by title. The two public
 * constructors select one of two kinds: a single-URL stream item, with no repository name and the
 * flag false, or an item inside a repository, with the flag true. Both reach one private
 * constructor. It builds the recursive id from the repository id, the item id and the flag, maps
 * that id to the online-content command for the media type, and for the second kind adds a
 * non-empty repository name as context.
 */
package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListAudioOnlineContentCommand;
import org.zensaria.upnp.service.contentdirectory.command.image.ListImageOnlineContentCommand;
import org.zensaria.upnp.service.contentdirectory.command.video.ListVideoOnlineContentCommand;
import org.zensaria.util.ObjectValidator;

public class OnlineItemSearchMetadata
  extends AbstractOnlineRecursiveSearchMetadata
{
  public OnlineItemSearchMetadata(Long onlineRepositoryId, Long singleUrlStreamItemId, String title, MediaFileType fileType, Long thumbnailId)
  {
    this(onlineRepositoryId, singleUrlStreamItemId, title, null, fileType, thumbnailId, false);
  }
  
  public OnlineItemSearchMetadata(Long onlineRepositoryId, Long itemId, String title, String repositoryName, MediaFileType fileType, Long thumbnailId)
  {
    this(onlineRepositoryId, itemId, title, repositoryName, fileType, thumbnailId, true);
  }
  
  private OnlineItemSearchMetadata(Long repositoryId, Long itemId, String title, String repositoryName, MediaFileType fileType, Long thumbnailId, boolean isContainerItem)
  {
    // The item id becomes the entity id, and the repository id goes last as the online repository
    // id.
    super(itemId, fileType, ObjectType.ITEMS, SearchIndexer.SearchCategory.ONLINE_ITEMS, title, thumbnailId, repositoryId);
    
    String recursiveId = buildIdForTheHierarchy(repositoryId, itemId, isContainerItem);
    if (fileType == MediaFileType.AUDIO)
    {
      addCommandMapping(ListAudioOnlineContentCommand.class, recursiveId);
    }
    else if (fileType == MediaFileType.VIDEO)
    {
      addCommandMapping(ListVideoOnlineContentCommand.class, recursiveId);
    }
    else if (fileType == MediaFileType.IMAGE)
    {
      addCommandMapping(ListImageOnlineContentCommand.class, recursiveId);
    }
    // A stream item never gets context, because its public constructor passes the flag false.
    if ((isContainerItem) && (ObjectValidator.isNotEmpty(repositoryName))) {
      addToContext(repositoryName);
    }
  }
}

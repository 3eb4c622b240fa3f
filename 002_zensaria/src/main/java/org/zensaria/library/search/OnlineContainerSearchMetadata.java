/*
 * Indexes a container from an online repository as a container in ONLINE_CONTAINERS, searchable by
 * its title and tagged with the repository id. Its recursive id comes from the online base class's
 * builder, given the container id, no second id and a true flag. That id is mapped to the
 * online-content command for the media type.
 */
package org.zensaria.library.search;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListAudioOnlineContentCommand;
import org.zensaria.upnp.service.contentdirectory.command.image.ListImageOnlineContentCommand;
import org.zensaria.upnp.service.contentdirectory.command.video.ListVideoOnlineContentCommand;

public class OnlineContainerSearchMetadata
  extends AbstractOnlineRecursiveSearchMetadata
{
  public OnlineContainerSearchMetadata(Long containerId, String title, MediaFileType fileType, Long thumbnailId, Long onlineRepositoryId)
  {
    super(containerId, fileType, ObjectType.CONTAINERS, SearchIndexer.SearchCategory.ONLINE_CONTAINERS, title, thumbnailId, onlineRepositoryId);
    
    String recursiveId = buildIdForTheHierarchy(containerId, null, true);
    // Other file types get no command mapping.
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
  }
}

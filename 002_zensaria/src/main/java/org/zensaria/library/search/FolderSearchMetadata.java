/*
 * Indexes a folder as a container in the FOLDERS category. The last tuple of the hierarchy is the
 * folder itself, and its id and name become the entity id and the searchable value. The whole
 * hierarchy, with no leaf, forms the recursive id, and the folders above the folder form the
 * context.
 */
package org.zensaria.library.search;

import java.util.List;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListAudioFoldersByNameCommand;
import org.zensaria.upnp.service.contentdirectory.command.image.ListImageFoldersByNameCommand;
import org.zensaria.upnp.service.contentdirectory.command.video.ListVideoFoldersByNameCommand;
import org.zensaria.util.Tupple;

public class FolderSearchMetadata
  extends AbstractRecursiveSearchMetadata
{
  public FolderSearchMetadata(Tupple<Long, String> root, List<Tupple<Long, String>> hierarchy, MediaFileType fileType, Long thumbnailId)
  {
    // getEntityId is evaluated first, so a null or empty hierarchy fails with its RuntimeException
    // before getSearchableValue would index into the list.
    super(getEntityId(hierarchy), fileType, ObjectType.CONTAINERS, SearchIndexer.SearchCategory.FOLDERS, getSearchableValue(hierarchy), thumbnailId);
    
    // No leaf is given, so the id ends at the folder itself.
    String recursiveId = buildIdForTheHierarchy(root, hierarchy, null);
    if (fileType == MediaFileType.AUDIO)
    {
      addCommandMapping(ListAudioFoldersByNameCommand.class, recursiveId);
    }
    else if (fileType == MediaFileType.VIDEO)
    {
      addCommandMapping(ListVideoFoldersByNameCommand.class, recursiveId);
    }
    else if (fileType == MediaFileType.IMAGE)
    {
      addCommandMapping(ListImageFoldersByNameCommand.class, recursiveId);
    }
    addContext(root, hierarchy, false);
  }
  
  /**
   * Precondition: hierarchy is non-empty. The constructor enforces this through getEntityId.
   */
  private static String getSearchableValue(List<Tupple<Long, String>> hierarchy)
  {
    return hierarchy.get(hierarchy.size() - 1).getValueB();
  }
  
  private static Long getEntityId(List<Tupple<Long, String>> hierarchy)
  {
    if ((hierarchy == null) || (hierarchy.size() == 0)) {
      throw new RuntimeException("FolderSearchMetadata needs some folders");
    }
    return hierarchy.get(hierarchy.size() - 1).getValueA();
  }
}

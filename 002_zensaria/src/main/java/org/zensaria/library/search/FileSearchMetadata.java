/*
 * Indexes a single media file as an item in the FILES category, searchable by file name. Its
 * recursive id runs from the root through every folder to the file itself, and it is mapped to the
 * folder-browsing command for the file's media type.
 */
package org.zensaria.library.search;

import java.util.List;

import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.command.audio.ListAudioFoldersByNameCommand;
import org.zensaria.upnp.service.contentdirectory.command.image.ListImageFoldersByNameCommand;
import org.zensaria.upnp.service.contentdirectory.command.video.ListVideoFoldersByNameCommand;
import org.zensaria.util.Tupple;

public class FileSearchMetadata
  extends AbstractRecursiveSearchMetadata
{
  public FileSearchMetadata(Long mediaItemId, String fileName, Tupple<Long, String> root, List<Tupple<Long, String>> hierarchy, MediaFileType fileType, Long thumbnailId)
  {
    super(mediaItemId, fileType, ObjectType.ITEMS, SearchIndexer.SearchCategory.FILES, fileName, thumbnailId);
    
    // The file id is passed as the leaf, so the id points at the file rather than at its folder.
    String recursiveId = buildIdForTheHierarchy(root, hierarchy, mediaItemId);
    // Other file types get no command mapping.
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
    // Every folder name is kept as context, since none of them is the file's own name.
    addContext(root, hierarchy, true);
  }
}

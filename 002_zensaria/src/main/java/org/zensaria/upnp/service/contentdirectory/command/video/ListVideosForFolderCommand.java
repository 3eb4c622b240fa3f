/*
 * Lists the videos inside the folder whose id is this object's internal id, paged and filtered by
 * the access group. The video retrieval base class builds the items. This class supplies the page
 * and the total and replaces the item title.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

public class ListVideosForFolderCommand
  extends AbstractVideosRetrievalCommand
{
  public ListVideosForFolderCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // The folder id is parsed from the internal object id, so a non-numeric id throws
    // NumberFormatException.
    List videos = VideoService.getListOfVideosForFolder(new Long(getInternalObjectId()), this.accessGroup, this.startIndex, this.count);

    return videos;
  }

  public int retrieveItemCount() {
    // Uses the same folder and access group as the list query, so the paging total agrees.
    return VideoService.getNumberOfVideosForFolder(new Long(getInternalObjectId()), this.accessGroup);
  }

  // Folder listings show the file name rather than the metadata title
  protected String getItemTitle(Video video, boolean markedItem)
  {
    // The markedItem flag is ignored, so marked and unmarked items get the same file-name title.
    return video.getFileName();
  }
}

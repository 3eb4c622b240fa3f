/*
 * Lists the videos in the genre whose id is this object's internal id, one page at a time and
 * filtered by the access group. The video retrieval base class turns them into items. This class
 * supplies only the page and the matching total.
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

public class ListVideosForGenreCommand
  extends AbstractVideosRetrievalCommand
{
  public ListVideosForGenreCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // The genre id is parsed from the internal object id with new Long, so a non-numeric id throws
    // NumberFormatException.
    List videos = VideoService.getListOfVideosForGenre(new Long(getInternalObjectId()), this.accessGroup, this.startIndex, this.count);

    return videos;
  }

  public int retrieveItemCount() {
    // Uses the same genre and access group as retrieveEntityList, so the paging total matches the
    // listed videos.
    return VideoService.getNumberOfVideosForGenre(new Long(getInternalObjectId()), this.accessGroup);
  }
}

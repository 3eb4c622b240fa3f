/*
 * Lists the videos in the playlist whose id is this object's internal id, one page at a time and
 * filtered by the access group. The video retrieval base class builds the items. This class
 * supplies the page and the total for paging.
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

public class ListVideosForPlaylistCommand
  extends AbstractVideosRetrievalCommand
{
  public ListVideosForPlaylistCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // The playlist id comes from the internal object id through new Long, which throws
    // NumberFormatException for non-numeric ids.
    List videos = VideoService.getListOfVideosForPlaylist(new Long(getInternalObjectId()), this.accessGroup, this.startIndex, this.count);

    return videos;
  }

  public int retrieveItemCount() {
    // Uses the same playlist and access group as the list query, so the total agrees with the
    // pages returned.
    return VideoService.getNumberOfVideosForPlaylist(new Long(getInternalObjectId()), this.accessGroup);
  }
}

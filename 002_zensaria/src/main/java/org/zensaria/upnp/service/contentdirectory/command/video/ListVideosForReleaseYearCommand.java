/*
 * Lists one page of the videos released in one year, and counts them, for the access group. The
 * year is this object's internal id, parsed as an int. The list and count queries share that year.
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

/**
 * Lists the videos released in one year; the internal object id is the year.
 */
public class ListVideosForReleaseYearCommand
  extends AbstractVideosRetrievalCommand
{
  public ListVideosForReleaseYearCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // Integer.parseInt turns an id of "1999" into year 1999, and throws NumberFormatException for
    // a non-numeric id such as "unknown".
    return VideoService.getListOfVideosForReleaseYear(Integer.parseInt(getInternalObjectId()), this.accessGroup, this.startIndex, this.count);
  }

  public int retrieveItemCount() {
    // Parses the same id again and takes no paging values, so it gives the full total for that
    // year.
    return VideoService.getNumberOfVideosForReleaseYear(Integer.parseInt(getInternalObjectId()), this.accessGroup);
  }
}

/*
 * Lists the videos in which the person identified by this object's internal id has an acting
 * credit, one page at a time and filtered by the access group. The video retrieval base class
 * turns the entities into items. This class supplies the page and the total, both queried with the
 * same person, role and access group so that paging agrees.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

public class ListVideosForActorCommand
  extends AbstractVideosRetrievalCommand
{
  public ListVideosForActorCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // The internal object id must be numeric, because new Long throws NumberFormatException
    // otherwise. The ACTOR role limits the matches to acting credits.
    List videos = VideoService.getListOfVideosForPerson(new Long(getInternalObjectId()), Person.RoleType.ACTOR, this.accessGroup, this.startIndex, this.count);

    return videos;
  }

  public int retrieveItemCount() {
    // Uses the same person id, role and access group as retrieveEntityList, so the total matches
    // the pages.
    return VideoService.getNumberOfVideosForPerson(new Long(getInternalObjectId()), Person.RoleType.ACTOR, this.accessGroup);
  }
}

/*
 * Lists the videos credited to the person identified by this object's internal id as producer, one
 * page at a time and filtered by the access group. The video retrieval base class builds the
 * items. This class supplies the page and the total, both queried with the same person, role and
 * access group.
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

public class ListVideosForProducerCommand
  extends AbstractVideosRetrievalCommand
{
  public ListVideosForProducerCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
  }

  protected List<Video> retrieveEntityList() {
    // The internal object id must be numeric, because new Long throws NumberFormatException
    // otherwise. The PRODUCER role limits the matches to production credits, so the same person id
    // lists different videos here than in the actor or director commands.
    List videos = VideoService.getListOfVideosForPerson(new Long(getInternalObjectId()), Person.RoleType.PRODUCER, this.accessGroup, this.startIndex, this.count);

    return videos;
  }

  public int retrieveItemCount() {
    // Uses the same person, role and access group as retrieveEntityList, so the paging total
    // matches.
    return VideoService.getNumberOfVideosForPerson(new Long(getInternalObjectId()), Person.RoleType.PRODUCER, this.accessGroup);
  }
}

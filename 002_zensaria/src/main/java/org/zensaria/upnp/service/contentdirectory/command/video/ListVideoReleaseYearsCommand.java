/*
 * Lists the release years of videos visible to the access group as containers, paged by start
 * index and count. The years base command builds the containers. This class supplies only the page
 * of years and the total number of distinct years.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListYearsCommand;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;

public class ListVideoReleaseYearsCommand
  extends AbstractListYearsCommand
{
  public ListVideoReleaseYearsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }

  /**
   * Uses the access group, start index and count it is given rather than the fields, so the base
   * class controls which window is queried.
   */
  protected List<Integer> getListOfYears(AccessGroup accessGroup, int startIndex, int count) {
    return VideoService.getListOfVideosReleaseYears(accessGroup, startIndex, count);
  }

  public int retrieveItemCount()
    throws CommandExecutionException
  {
    // Uses the same access group as the list query, so the paging total agrees with the years
    // returned.
    return VideoService.getNumberOfVideosReleaseYears(this.accessGroup);
  }
}

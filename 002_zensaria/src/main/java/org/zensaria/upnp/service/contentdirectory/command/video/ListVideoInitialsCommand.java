/*
 * Lists the first letters of video titles as containers for browsing videos by initial, paged by
 * start index and count. The initials base command builds the containers. This class only supplies
 * the page of initials and their total, and both are filtered by the command's access group.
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
import org.zensaria.upnp.service.contentdirectory.command.AbstractListInitialsCommand;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;

public class ListVideoInitialsCommand
  extends AbstractListInitialsCommand
{
  public ListVideoInitialsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }

  /**
   * Uses the startIndex and count it is given rather than the fields, so the base class decides
   * which window is fetched.
   */
  protected List<String> getListOfInitials(int startIndex, int count) {
    return VideoService.getListOfVideoInitials(this.accessGroup, startIndex, count);
  }

  public int retrieveItemCount()
    throws CommandExecutionException
  {
    // Counts with the same access group as the list query, so that the paging total agrees with
    // the listed initials.
    return VideoService.getNumberOfVideoInitials(this.accessGroup);
  }
}

/*
 * Lists online video content by hierarchy. Every behaviour is inherited from the hierarchy base
 * command, and the constructor only fixes the media type to video.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListOnlineObjectsByHierarchyCommand;

public class ListVideoOnlineContentCommand
  extends AbstractListOnlineObjectsByHierarchyCommand
{
  public ListVideoOnlineContentCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    // Passes every argument through unchanged and inserts MediaFileType.VIDEO, which is the only
    // choice this class makes.
    super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }
}

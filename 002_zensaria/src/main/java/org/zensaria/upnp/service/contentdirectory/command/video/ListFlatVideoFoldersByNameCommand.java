/*
 * Flat folder-by-name listing for video; the base class does everything except fixing the media
 * type.
 */
package org.zensaria.upnp.service.contentdirectory.command.video;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListFlatFoldersByNameCommand;

/**
 * Flat folder-by-name listing restricted to video; everything except the media type comes from
 * the base class.
 */
public class ListFlatVideoFoldersByNameCommand
  extends AbstractListFlatFoldersByNameCommand
{
  public ListFlatVideoFoldersByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings)
  {
    // Adds MediaFileType.VIDEO to the arguments it passes through. The audio or image variants
    // would differ only in this value, so shared behaviour changes belong in
    // AbstractListFlatFoldersByNameCommand.
    super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.VIDEO, idPrefix, startIndex, count, disablePresentationSettings);
  }
}

/*
 * Image variant of the online content hierarchy listing. Its only addition to
 * AbstractListOnlineObjectsByHierarchyCommand is passing MediaFileType.IMAGE, so the listing,
 * counting and paging of online objects come from that base class.
 */
package org.zensaria.upnp.service.contentdirectory.command.image;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListOnlineObjectsByHierarchyCommand;

public class ListImageOnlineContentCommand extends AbstractListOnlineObjectsByHierarchyCommand {

    public ListImageOnlineContentCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup,String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // Every other argument is forwarded in the order received, and the media type is inserted
        // between the access group and the id prefix.
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.IMAGE, idPrefix,
            startIndex, count, disablePresentationSettings);
    }
}

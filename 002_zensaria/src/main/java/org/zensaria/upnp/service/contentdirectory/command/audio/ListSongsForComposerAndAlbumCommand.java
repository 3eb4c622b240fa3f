/*
 * Lists songs credited to a composer within an album, using the role-and-album song command with
 * the role set to COMPOSER. It differs from the artist counterpart in this package only in that
 * role value.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Person;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Command that retrieves the songs for a composer that are associated with the parent album.
 *
 */
public class ListSongsForComposerAndAlbumCommand extends AbstractSongsForRoleAndAlbumRetrievalCommand {

    public ListSongsForComposerAndAlbumCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // The role must come after count and before disablePresentationSettings to match the
        // parent constructor's parameter order.
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, Person.RoleType.COMPOSER, disablePresentationSettings);
    }

}

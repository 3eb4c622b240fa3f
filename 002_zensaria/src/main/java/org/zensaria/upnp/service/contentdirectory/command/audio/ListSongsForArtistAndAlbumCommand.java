/*
 * Lists songs credited to an artist within an album by reusing the role-and-album song command
 * with the role set to ARTIST. The composer counterpart in this package passes COMPOSER instead;
 * all retrieval sits in the parent.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Person;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Command that retrieves the songs for an artist that are associated with the parent album.
 *
 */
public class ListSongsForArtistAndAlbumCommand extends AbstractSongsForRoleAndAlbumRetrievalCommand {

    public ListSongsForArtistAndAlbumCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // Person.RoleType.ARTIST goes between count and disablePresentationSettings, the only
        // place this constructor differs from a plain forward.
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, Person.RoleType.ARTIST, disablePresentationSettings);
    }

}

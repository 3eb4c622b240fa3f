/*
 * Narrows a song listing to one album and one person in the role that the subclass passes in. Both
 * the page and the count use the same three keys: the person from the parent node's internal id,
 * the album from this object's internal id, and the role. For example, internal id "42" under a
 * parent whose internal id is "7" lists the songs of album 42 in which person 7 has the role.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Person;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Lists the songs of an album in which a person has the command's role. The album is the internal
 * id of the object, the person the internal id of its parent.
 */
public abstract class AbstractSongsForRoleAndAlbumRetrievalCommand extends AbstractSongsRetrievalCommand {

    /**
     * Set once by the subclass constructor and used in both queries.
     */
    private Person.RoleType role;

    public AbstractSongsForRoleAndAlbumRetrievalCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, Person.RoleType role, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
        this.role = role;
    }

    @Override
    protected List<MusicTrack> retrieveEntityList() {
        // Long.valueOf throws NumberFormatException if the internal id is not numeric.
        return AudioService.getListOfSongsForTrackRoleAndAlbum(getPersonId(), role, Long.valueOf(getInternalObjectId()), accessGroup,
                startIndex, count);
    }

    @Override
    public int retrieveItemCount() {
        // The same arguments as the list, minus paging, so the total matches the pages.
        return AudioService.getNumberOfSongsForTrackRoleAndAlbum(getPersonId(), role, Long.valueOf(getInternalObjectId()), accessGroup);
    }

    private Long getPersonId() {
        // The parent is resolved with true as the presentation flag, whatever this command's own
        // disablePresentationSettings flag is.
        return Long.valueOf(getInternalObjectId(Definition.instance().getParentNodeId(objectId, true)));
    }

}

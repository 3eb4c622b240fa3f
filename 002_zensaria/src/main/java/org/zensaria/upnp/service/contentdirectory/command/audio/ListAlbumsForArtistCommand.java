/*
 * Pages through the albums that contain songs by one artist, with the artist's person id taken
 * from the internal object id. Listing and counting use the same id and the ARTIST role, so the
 * count is the total the pages are drawn from.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.entities.Person;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Command that retrieves the albums with songs of an artist. The artist is the internal object ID.
 */
public class ListAlbumsForArtistCommand extends AbstractAlbumsRetrievalCommand {

    public ListAlbumsForArtistCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // Takes no file type and no role, because the base class fixes AUDIO and the queries below
        // fix ARTIST.
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicAlbum> retrieveEntityList() {
        // Paging is handed to the audio service; a non-numeric internal id throws
        // NumberFormatException.
        return AudioService.getListOfAlbumsForTrackRole(Long.valueOf(getInternalObjectId()), Person.RoleType.ARTIST, startIndex, count);
    }

    @Override
    public int retrieveItemCount() {
        // Uses the same person and role as the list, without paging.
        return AudioService.getNumberOfAlbumsForTrackRole(Long.valueOf(getInternalObjectId()), Person.RoleType.ARTIST);
    }

}

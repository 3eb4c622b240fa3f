/*
 * Lists every album for a browse request, one page at a time, by plugging two AudioService calls
 * into the inherited album-retrieval command. The inherited startIndex and count fields select the
 * page, while retrieveItemCount reports the size of the whole set rather than of one page.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Command that retrieves the albums that can be browsed to.
 *
 */
public class ListAllAlbumsCommand extends AbstractAlbumsRetrievalCommand {

    public ListAllAlbumsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicAlbum> retrieveEntityList() {
        // Neither this call nor the count below takes accessGroup, so both describe the same album
        // set and the total stays consistent with the pages.
        List<MusicAlbum> albums = AudioService.getListOfAllAlbums(startIndex, count);
        return albums;
    }

    @Override
    public int retrieveItemCount() {
        // Counts all albums, independent of startIndex and count.
        return AudioService.getNumberOfAllAlbums();
    }

}

/*
 * Lists every song visible to the request's access group, one page at a time, by supplying two
 * AudioService calls to the inherited song-retrieval command. The page comes from the inherited
 * startIndex and count, and the total from retrieveItemCount.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Command that retrieves the songs that can be browsed to.
 *
 */
public class ListAllSongsCommand extends AbstractSongsRetrievalCommand {

    public ListAllSongsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicTrack> retrieveEntityList() {
        // Filtered by accessGroup, the same group the count below uses, so the page and the total
        // agree.
        List<MusicTrack> songs = AudioService.getListOfAllSongs(accessGroup, startIndex, count);
        return songs;
    }

    @Override
    public int retrieveItemCount() {
        // Total for the whole access group, not the size of the current page.
        return AudioService.getNumberOfAllSongs(accessGroup);
    }

}

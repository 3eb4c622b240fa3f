/*
 * Serves a random selection of songs for the access group, sized by a constant instead of a
 * configured value, through the inherited song-retrieval command. The list call pages into that
 * selection and the count call reports its size, both using the same constant and group.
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
 * Command that retrieves a random selection of songs.
 */
public class ListRandomSongsCommand extends AbstractSongsRetrievalCommand {

    /**
     * Size of the random selection passed to both AudioService calls; unlike the album commands,
     * this is not read from Configuration.
     */
    private static final int NUMBER_OF_RANDOM_SONGS = 100;

    public ListRandomSongsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicTrack> retrieveEntityList() {
        // The constant comes first, then accessGroup, then the inherited page bounds.
        List<MusicTrack> songs = AudioService.getListOfRandomSongs(NUMBER_OF_RANDOM_SONGS, accessGroup, startIndex, count);
        return songs;
    }

    /**
     * Don't return more than the fixed number of random songs
     *
     * @return how many songs exist
     */
    @Override
    public int retrieveItemCount() {
        // Same constant and access group as the list call, so the total and the pages describe one
        // selection.
        return AudioService.getNumberOfRandomSongs(NUMBER_OF_RANDOM_SONGS, accessGroup);
    }

}

/*
 * Lists the songs in one folder for the access group, in pages, through the inherited
 * song-retrieval command. The folder id comes from the request's internal object id; list and
 * count both filter by it and by accessGroup. Titles are overridden to show file names.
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
public class ListSongsForFolderCommand extends AbstractSongsRetrievalCommand {

    public ListSongsForFolderCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicTrack> retrieveEntityList() {
        // Same id and access group as the count below, so the total matches the pages.
        List<MusicTrack> songs = AudioService.getListOfSongsForFolder(new Long(getInternalObjectId()), accessGroup, startIndex, count);
        return songs;
    }

    @Override
    public int retrieveItemCount() {
        return AudioService.getNumberOfSongsForFolder(new Long(getInternalObjectId()), accessGroup);
    }

    @Override
    protected String getItemTitle(MusicTrack song, boolean markedItem) {
        // Shows the file name instead of the inherited title and ignores markedItem, so a marked
        // song gets no different title here.
        return song.getFileName();
    }

}

/*
 * Pages through the music tracks for one initial. The requested object's internal id holds that
 * initial as a numeric code, and getInitialFromId turns it back into a string before AudioService
 * is queried. The page and the total count both go through the same conversion, so they address
 * the same set of tracks.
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
import org.zensaria.util.StringUtils;

public class ListSongsForInitialCommand extends AbstractSongsRetrievalCommand {

    public ListSongsForInitialCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile,
                accessGroup, idPrefix, startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<MusicTrack> retrieveEntityList() {
        // initial is stored as character code in object ID but we need character itself to query
        List<MusicTrack> songs = AudioService.getListOfSongsForInitial(getInitialFromId(getInternalObjectId()), accessGroup,
            startIndex, count);
        return songs;
    }

    @Override
    public int retrieveItemCount() {
        // Unpaged total for the same initial, converted the same way as in retrieveEntityList.
        return AudioService.getNumberOfSongsForInitial(getInitialFromId(getInternalObjectId()), accessGroup);
    }

    /**
     * Parses the id as a decimal int and hands it to StringUtils.getCharacterForCode. A
     * non-numeric id throws NumberFormatException before any query runs.
     */
    private String getInitialFromId(String objectId) {
        return StringUtils.getCharacterForCode(Integer.parseInt(objectId));
    }
}

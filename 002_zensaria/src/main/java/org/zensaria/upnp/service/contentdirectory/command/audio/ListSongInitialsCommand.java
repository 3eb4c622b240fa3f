/*
 * Lists song initials visible to the access group through the inherited initials command, with the
 * media type fixed to audio. getListOfInitials returns a page and retrieveItemCount the total,
 * both served by AudioService with the same access group.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListInitialsCommand;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;

/**
 * Command that retrieves the song initials.
 *
 */
public class ListSongInitialsCommand extends AbstractListInitialsCommand {

    public ListSongInitialsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup,
                MediaFileType.AUDIO, idPrefix, startIndex, count, disablePresentationSettings);
    }

    @Override
    protected List<String> getListOfInitials(int startIndex, int count) {
        // Pages by the method's own startIndex and count parameters, not by any inherited fields
        // of the same name, so the caller decides the page.
        return AudioService.getListOfSongInitials(accessGroup, startIndex, count);
    }

    @Override
    public int retrieveItemCount() throws CommandExecutionException {
        // Declared to throw CommandExecutionException, though this body only delegates to
        // AudioService.
        return AudioService.getNumberOfSongInitials(accessGroup);
    }
}

/*
 * Lists audio playlists for browsing. The inherited playlist command holds the logic; this
 * subclass passes MediaFileType.AUDIO as the media type and forwards all other settings as
 * received.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListPlaylistsCommand;

/**
 * Command that retrieves the audio playlists that can be browsed to.
 *
 */
public class ListAudioPlaylistsCommand extends AbstractListPlaylistsCommand {

    public ListAudioPlaylistsCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // Argument order must match the parent constructor: AUDIO sits after accessGroup and
        // before idPrefix, and the paging values follow unchanged.
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup,
                MediaFileType.AUDIO, idPrefix, startIndex, count, disablePresentationSettings);
    }

}

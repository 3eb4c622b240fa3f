/*
 * Browses online audio content through the inherited online-hierarchy command, which does all the
 * listing. The class only pins the media type to audio and forwards the request's identifier,
 * classes, profile, access group, id prefix and paging values.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListOnlineObjectsByHierarchyCommand;

/**
 * Command that retrieves the online audio content available.
 *
 */
public class ListAudioOnlineContentCommand extends AbstractListOnlineObjectsByHierarchyCommand {

    public ListAudioOnlineContentCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // AUDIO goes between accessGroup and idPrefix, the same order the other media-typed
        // commands in this package use.
        super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup,
                MediaFileType.AUDIO, idPrefix, startIndex, count, disablePresentationSettings);
    }

}

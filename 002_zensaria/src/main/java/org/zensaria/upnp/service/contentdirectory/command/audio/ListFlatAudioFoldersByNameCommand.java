/*
 * Lists audio folders through the inherited flat-folder command, which does all retrieval and
 * paging. This subclass only fixes the media type to audio and forwards every other request
 * setting in order.
 */
package org.zensaria.upnp.service.contentdirectory.command.audio;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListFlatFoldersByNameCommand;

/**
 * Command that retrieves the flat folders that can be browsed to.
 *
 */
public class ListFlatAudioFoldersByNameCommand extends AbstractListFlatFoldersByNameCommand {

    public ListFlatAudioFoldersByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
            AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        // Same argument order as the hierarchical audio folder command in this package; only the
        // parent class differs.
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup,
                MediaFileType.AUDIO, idPrefix, startIndex, count, disablePresentationSettings);
    }
}

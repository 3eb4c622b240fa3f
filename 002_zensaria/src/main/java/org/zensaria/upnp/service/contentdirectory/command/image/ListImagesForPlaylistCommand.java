/*
 * Serves one page of the images in a playlist, and the total number of those images, to the
 * ContentDirectory. The playlist id is this object's internal id, read as a Long. Both queries
 * filter by the access group, but only the list query is limited by startIndex and count, so the
 * count stays the full total that paging needs.
 */
package org.zensaria.upnp.service.contentdirectory.command.image;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Image;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Lists the images of one playlist, identified by the internal object ID.
 */
public class ListImagesForPlaylistCommand extends AbstractImagesRetrievalCommand {

	public ListImagesForPlaylistCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex,
			int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex,
			count, disablePresentationSettings);
	}

    @Override
    protected List<Image> retrieveEntityList() {
        // Long.valueOf throws NumberFormatException when the internal id is not a number, for
        // example "abc", so this command fits only nodes whose ids carry a numeric playlist id.
        return ImageService.getListOfImagesForPlaylist(Long.valueOf(getInternalObjectId()), accessGroup, startIndex, count);
    }

    @Override
    public int retrieveItemCount() {
        // Takes no startIndex or count, so a page of 10 out of 57 images still reports 57 here.
        return ImageService.getNumberOfImagesForPlaylist(Long.valueOf(getInternalObjectId()), accessGroup);
    }
}

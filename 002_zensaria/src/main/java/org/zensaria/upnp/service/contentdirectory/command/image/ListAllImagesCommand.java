/*
 * Pages through the images visible to the access group with no folder, date or playlist filter, so
 * the requested object id plays no part in which images are listed.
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

public class ListAllImagesCommand extends AbstractImagesRetrievalCommand {

	public ListAllImagesCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
			 String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex,
			count, disablePresentationSettings);
	}

    @Override
    protected List<Image> retrieveEntityList() {
        // The page window comes straight from the startIndex and count fields.
        List<Image> images = ImageService.getListOfAllImages(accessGroup, startIndex, count);
        return images;
    }

    @Override
    public int retrieveItemCount() {
        // Unpaged total for the same unfiltered set, limited only by the access group.
        return ImageService.getNumberOfAllImages(accessGroup);
    }

}

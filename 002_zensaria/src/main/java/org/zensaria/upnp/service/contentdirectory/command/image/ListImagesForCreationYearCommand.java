/*
 * Pages through the images created in one year. The year is read from the requested object's
 * internal id and passed with the access group to ImageService.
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

public class ListImagesForCreationYearCommand extends AbstractImagesRetrievalCommand {

	public ListImagesForCreationYearCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex,
			int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex,
			count, disablePresentationSettings);
	}

    @Override
    protected List<Image> retrieveEntityList() {
        // The id is parsed as a decimal int, so "2010" becomes 2010; non-numeric text throws
        // NumberFormatException.
        List<Image> images = ImageService.getListOfImagesForYear(Integer.parseInt(getInternalObjectId()), accessGroup, startIndex, count);
        return images;
    }

    @Override
    public int retrieveItemCount() {
        // Unpaged total for the same year, parsed the same way, so it can exceed one page.
        return ImageService.getNumberOfImagesForYear(Integer.parseInt(getInternalObjectId()), accessGroup);
    }
}

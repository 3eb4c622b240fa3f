/*
 * Lists the images created in one month of one year, for a node that sits below a year node. The
 * month comes from the requested object's own internal id, and the year comes from the internal id
 * of its parent in the Definition tree. Both the page and the count are filtered by the access
 * group.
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
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

public class ListImagesForCreationMonthAndYearCommand extends AbstractImagesRetrievalCommand {

	public ListImagesForCreationMonthAndYearCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix,
		int startIndex, int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex,
			count, disablePresentationSettings);
	}

    @Override
    protected List<Image> retrieveEntityList() {
        List<Image> images = ImageService.getListOfImagesForMonthAndYear(getMonth(), getYear(), accessGroup, startIndex, count);
        return images;
    }

    @Override
    public int retrieveItemCount() {
        return ImageService.getNumberOfImagesForMonthAndYear(getMonth(), getYear(), accessGroup);
    }

    private Integer getYear() {
        // Example: for a month node with internal id "7" whose parent node's internal id is
        // "2010", this returns 2010 and getMonth returns 7, so month 7 of 2010 is queried.
        Integer year = Integer.parseInt(getInternalObjectId(Definition.instance().getParentNodeId(objectId, disablePresentationSettings)));
        return year;
    }

    private Integer getMonth() {
        // Both values are parsed again on each call, and a non-numeric id throws
        // NumberFormatException.
        Integer month = Integer.parseInt(getInternalObjectId());
        return month;
    }

}

/*
 * Pages through the images of one folder, using the numeric internal id of the requested object as
 * the folder key. Each item is titled by its file name rather than by the image's stored title.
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

public class ListImagesForFolderCommand extends AbstractImagesRetrievalCommand {

	public ListImagesForFolderCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex,
			int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, idPrefix, startIndex,
			count, disablePresentationSettings);
	}

    @Override
    protected List<Image> retrieveEntityList() {
        // The internal id is parsed as a decimal long, so a non-numeric id throws
        // NumberFormatException before the service is called.
        List<Image> images = ImageService.getListOfImagesForFolder(new Long(getInternalObjectId()), accessGroup, startIndex, count);
        return images;
    }

    @Override
    public int retrieveItemCount() {
        // Unpaged total for the same folder and access group.
        return ImageService.getNumberOfImagesForFolder(new Long(getInternalObjectId()), accessGroup);
    }

	@Override
	protected String getItemTitle(Image entity, boolean markItem) {
		return entity.getFileName();
	}
}

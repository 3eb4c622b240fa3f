/*
 * Lists, as containers, the years in which images were created. Building the containers and paging
 * come from AbstractListYearsCommand; this class only supplies the list of years and the total
 * from ImageService, both filtered by the access group.
 */
package org.zensaria.upnp.service.contentdirectory.command.image;

import java.util.List;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractListYearsCommand;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;

public class ListImagesCreationYearsCommand extends AbstractListYearsCommand {

	public ListImagesCreationYearsCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup, String idPrefix,
		int startIndex, int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.IMAGE,
			idPrefix, startIndex, count, disablePresentationSettings);
	}

	@Override
	protected List<Integer> getListOfYears(AccessGroup accessGroup, int startIndex, int count) {
		return ImageService.getListOfImagesCreationYears(accessGroup, startIndex, count);
	}

	@Override
	public int retrieveItemCount() throws CommandExecutionException {
		return ImageService.getNumberOfImagesCreationYears(accessGroup);
	}
}

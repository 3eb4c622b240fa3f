/*
 * Lists, as child containers of a year node, the months of that creation year that hold images.
 * The requested object's internal id is read as the year. retrieveList asks ImageService for a
 * page of month numbers and turns each one into a container, retrieveSingleItem describes the year
 * node itself, and retrieveItemCount returns the unpaged number of months for the same year.
 */
package org.zensaria.upnp.service.contentdirectory.command.image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ClassProperties;
import org.zensaria.upnp.service.contentdirectory.classes.Container;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObjectBuilder;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractCommand;
import org.zensaria.upnp.service.contentdirectory.command.CommandExecutionException;
import org.zensaria.upnp.service.contentdirectory.command.ObjectValuesBuilder;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

public class ListImagesCreationMonthsCommand extends AbstractCommand<Container> {

	public ListImagesCreationMonthsCommand(String contextIdentifier, ObjectType objectType,
		SearchCriteria searchCriteria, ObjectClassType containerClassType, ObjectClassType itemClassType,
		Profile rendererProfile, AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.IMAGE, idPrefix,
			startIndex, count, disablePresentationSettings);
	}

	@Override
	protected Set<ObjectClassType> getSupportedClasses() {
		return new HashSet<ObjectClassType>(Arrays.asList(new ObjectClassType[] {ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER}));
	}

	@Override
	protected Set<ObjectType> getSupportedObjectTypes() {
		return ObjectType.getContainerTypes();
	}

	@Override
	protected List<Container> retrieveList() {
		List<Container> items = new ArrayList<Container>();
		// The internal id has to be a decimal year such as "2010"; anything else throws
		// NumberFormatException here.
		Integer year = Integer.parseInt(getInternalObjectId());
		List<Integer> months = ImageService.getListOfImagesCreationMonths(year, accessGroup, startIndex, count);
		// Example: if the service returns months 3 and 7 for 2010, two containers titled "3" and
		// "7" are produced. Each gets its own runtime id, and each has getDisplayedContainerId of
		// the requested id as its parent.
		for (Integer month : months) {
			String runtimeId = generateRuntimeObjectId(month);
			Map<ClassProperties, Object> values = ObjectValuesBuilder.instantiateValuesForContainer(month.toString(), runtimeId,
				getDisplayedContainerId(objectId), objectType, searchCriteria, accessGroup, null, disablePresentationSettings);
			// The result is cast to Container, so containerClassType has to produce a container
			// instance.
			items.add((Container) DirectoryObjectBuilder.createInstance(containerClassType, values, null, null, disablePresentationSettings));
		}
		return items;
	}

	@Override
	protected Container retrieveSingleItem() {
		Map<ClassProperties, Object> values = ObjectValuesBuilder.instantiateValuesForContainer(getInternalObjectId(), objectId,
			Definition.instance().getParentNodeId(objectId, disablePresentationSettings), objectType, searchCriteria, accessGroup, null, disablePresentationSettings);
		return (Container) DirectoryObjectBuilder.createInstance(containerClassType, values, null, null, disablePresentationSettings);
	}

	@Override
	public int retrieveItemCount() throws CommandExecutionException {
		// Parsed the same way as in retrieveList, so the page and the total refer to the same
		// year.
		Integer year = Integer.parseInt(getInternalObjectId());
		return ImageService.getNumberOfImagesCreationMonths(year, accessGroup);
	}
}

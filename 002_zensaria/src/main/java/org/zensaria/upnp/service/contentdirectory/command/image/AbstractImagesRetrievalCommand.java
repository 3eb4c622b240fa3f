/*
 * Shared base for commands that return image items. It fixes the media type to IMAGE in the
 * superclass call, limits the accepted item classes, and supplies single-image lookup and item
 * titles. Each subclass only defines which list of images is paged and how it is counted.
 */
package org.zensaria.upnp.service.contentdirectory.command.image;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Image;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.AbstractEntityItemCommand;

public abstract class AbstractImagesRetrievalCommand extends AbstractEntityItemCommand<Image> {

	public AbstractImagesRetrievalCommand(String contextIdentifier, ObjectType objectType, SearchCriteria searchCriteria,
		ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile,
			AccessGroup accessGroup, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
		super(contextIdentifier, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, MediaFileType.IMAGE, idPrefix,
			startIndex, count, disablePresentationSettings);
	}

	/**
	 * Builds a new two-element set on each call, holding the generic image item class and the
	 * photo class. It is declared final so no subclass can change which classes are accepted.
	 */
	@Override
	protected final Set<ObjectClassType> getSupportedClasses() {
		return new HashSet<ObjectClassType>(Arrays.asList(new ObjectClassType[] { ObjectClassType.IMAGE_ITEM, ObjectClassType.PHOTO }));
	}

	@Override
	protected Image retrieveSingleEntity(Long entityId) {
		Image image = ImageService.getImage(entityId);
		return image;
	}

	@Override
	protected String getItemTitle(Image entity, boolean markItem) {
		return entity.getTitle();
	}
}

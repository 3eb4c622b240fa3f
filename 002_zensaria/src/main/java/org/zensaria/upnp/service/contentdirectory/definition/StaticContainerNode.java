/*
 * A definition container with a fixed id and a title that is looked up by key each time it is
 * read. retrieveDirectoryObject does not use the requested object id: it builds the container from
 * this node's own id, class and translated title, with the parent id taken from the Definition
 * singleton. validate adds id and title-key checks to the inherited cache-region check. The
 * browsable and editable flags default to true and false and are only stored here.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObjectBuilder;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.command.ObjectValuesBuilder;
import org.zensaria.upnp.service.contentdirectory.definition.i18n.BrowsingCategoriesMessages;
import org.zensaria.util.ObjectValidator;

/**
 * Container of the definition with a fixed id and a translated title (a browsing category).
 */
public class StaticContainerNode extends ContainerNode implements StaticDefinitionNode {
	private String id;
	private String titleKey;
	private boolean browsable = true;
	private boolean editable = false;

	public StaticContainerNode(String id, String titleKey, ObjectClassType containerClass, DefinitionNode parent, String cacheRegion) {
		super(containerClass, parent, cacheRegion);
		this.id = id;
		this.titleKey = titleKey;
	}

	@Override
	public DirectoryObject retrieveDirectoryObject(String objectId, ObjectType objectType, Profile rendererProfile,
			AccessGroup userProfile, boolean disablePresentationSettings) {
		// getParentNodeId gets this node's own id, so the root yields "-1". With presentation
		// settings on, a parent set to show only its content is replaced by its own parent.
		// Definition.instance() parses the definition on its first call and throws
		// RuntimeException if parsing fails.
		return DirectoryObjectBuilder.createInstance(containerClass, ObjectValuesBuilder.instantiateValuesForContainer(getTitle(), id,
				Definition.instance().getParentNodeId(id, disablePresentationSettings), objectType, null, userProfile, null,
				disablePresentationSettings), null, null, disablePresentationSettings);
	}

	@Override
	public void validate() throws ContentDirectoryDefinitionException {
		// Runs first, so a missing cache region is reported before a missing id or title key.
		super.validate();
		// ObjectValidator.isEmpty is used for both checks, so whatever it counts as empty is
		// rejected as well as null.
		if (ObjectValidator.isEmpty(id)) {
			throw new ContentDirectoryDefinitionException("Container id not provided in definition.");
		}
		if (ObjectValidator.isEmpty(titleKey)) {
			throw new ContentDirectoryDefinitionException("Container title key not provided in definition.");
		}
	}

	@Override
	public String getId() {
		return id;
	}

	public String getTitle() {
		// The message is resolved on every call and never stored, so the title always follows the
		// current BrowsingCategoriesMessages lookup.
		return BrowsingCategoriesMessages.getMessage(titleKey);
	}

	public boolean isBrowsable() {
		return browsable;
	}

	public void setBrowsable(boolean browsable) {
		this.browsable = browsable;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}

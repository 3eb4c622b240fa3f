/*
 * Base of the definition tree nodes. It holds the UPnP container class, the item class, a parent
 * link and an optional cache region, and leaves building the directory object for an id to
 * subclasses. validate checks the cache region after inheritance, so a node needs its own region
 * only when no ancestor has one.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Node of the ContentDirectory definition tree.
 */
public abstract class DefinitionNode {
	protected ObjectClassType containerClass;
	/**
	 * Not assigned anywhere in this class, so getItemClass returns null unless a subclass sets it.
	 */
	protected ObjectClassType itemClass;
	protected DefinitionNode parent;
	private String cacheRegion;

	public DefinitionNode(ObjectClassType containerClass, DefinitionNode parent, String cacheRegion) {
		this.containerClass = containerClass;
		this.parent = parent;
		this.cacheRegion = cacheRegion;
	}

	public abstract DirectoryObject retrieveDirectoryObject(String objectId, ObjectType objectType, Profile rendererProfile,
			AccessGroup userProfile, boolean disablePresentationSettings);

	public void validate() throws ContentDirectoryDefinitionException {
		// Uses getCacheRegion rather than the field, so a node whose region comes from an ancestor
		// passes.
		if (getCacheRegion() == null) {
			throw new ContentDirectoryDefinitionException("Cache region not provided in definition.");
		}
	}

	/**
	 * A node without its own cache region uses the region of its parent.
	 */
	public String getCacheRegion() {
		// Recurses one parent at a time. A child without a region under a root with region "r"
		// gets "r", and the result is null when no node on the path up to the root has one.
		if (cacheRegion == null && parent != null) {
			return parent.getCacheRegion();
		}
		return cacheRegion;
	}

	public ObjectClassType getContainerClass() {
		return containerClass;
	}

	public ObjectClassType getItemClass() {
		return itemClass;
	}

	public DefinitionNode getParent() {
		return parent;
	}
}

/*
 * Null-object cache that meets the CDSCacheDecorator contract without holding anything: store,
 * evictAll and shutdown do nothing, and retrieve returns null, so every lookup reads as a miss.
 */
package org.zensaria.upnp.service.contentdirectory;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;

/**
 * Decorator that doesn't store any cache content and always returns a null value
 */
public class NoCacheDecorator implements CDSCacheDecorator {

	@Override
	public void evictAll() {
	}

	@Override
	public BrowseItemsHolder<DirectoryObject> retrieve(String objectID, ObjectType objectType, String browseFlag, String filter,
			int startingIndex, int requestedCount, String sortCriteria, Profile rendererProfile, AccessGroup accessGroup,
			boolean disablePresentationSettings) {
		// null is the same miss value that LocalContentCacheDecorator returns when a key is
		// absent.
		return null;
	}

	@Override
	public void store(BrowseItemsHolder<DirectoryObject> object, String objectID, ObjectType objectType, String browseFlag, String filter,
			int startingIndex, int requestedCount, String sortCriteria, Profile rendererProfile, AccessGroup accessGroup,
			boolean disablePresentationSettings) {
	}

	@Override
	public void shutdown() {
	}

}

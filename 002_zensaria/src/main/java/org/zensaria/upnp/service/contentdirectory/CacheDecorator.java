/*
 * Declares a cache for browse results, keyed by object id, browse flag, filter, paging window,
 * sort criteria and renderer profile; store and retrieve take the same key parameters.
 */
package org.zensaria.upnp.service.contentdirectory;

import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;

public interface CacheDecorator {

	public abstract void store(BrowseItemsHolder<DirectoryObject> items, String objectId, String browseFlag, String filter, int startIndex, int requestedCount, String sortCriteria, Profile rendererProfile);

	public abstract BrowseItemsHolder<DirectoryObject> retrieve(String objectId, String browseFlag, String filter, int startIndex, int requestedCount, String sortCriteria, Profile rendererProfile);

	public abstract void evictAll();
}

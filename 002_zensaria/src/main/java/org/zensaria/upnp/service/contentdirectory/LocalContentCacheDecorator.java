/*
 * Caches browse results in a named cache region, keyed by one string joined from every browse
 * parameter. retrieve and store build that key through the same generateKey call, so a lookup only
 * hits when all ten parameters give the same string as a stored call. The cache, regionName and
 * log members come from AbstractCacheDecorator.
 */
package org.zensaria.upnp.service.contentdirectory;

import org.apache.jcs.access.exception.CacheException;
import org.zensaria.cache.AbstractCacheDecorator;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;

/**
 * Decorates local cache
 */
public class LocalContentCacheDecorator extends AbstractCacheDecorator implements CDSCacheDecorator {

	public LocalContentCacheDecorator(String regionName) {
		super(regionName);
	}

	@Override
	public BrowseItemsHolder<DirectoryObject> retrieve(String objectID, ObjectType objectType, String browseFlag,
			String filter, int startingIndex, int requestedCount, String sortCriteria, Profile rendererProfile,
			AccessGroup accessGroup, boolean disablePresentationSettings) {
		// The key is rebuilt from the request exactly as store builds it; a miss returns null.
		@SuppressWarnings("unchecked")
		BrowseItemsHolder<DirectoryObject> object = (BrowseItemsHolder<DirectoryObject>) cache.get(generateKey(objectID, objectType, browseFlag,
				filter, startingIndex, requestedCount, sortCriteria, rendererProfile, accessGroup, disablePresentationSettings));
		if (object != null) {
			log.debug(String.format("Found entry in the cache (%s), returning it", regionName));
		}
		return object;
	}

	@Override
	public void store(BrowseItemsHolder<DirectoryObject> object, String objectID, ObjectType objectType, String browseFlag,
			String filter, int startingIndex, int requestedCount, String sortCriteria, Profile rendererProfile, AccessGroup accessGroup,
			boolean disablePresentationSettings) {
		// A failed put is logged as a warning and swallowed, so a CacheException does not reach
		// the caller of store.
		try {
			cache.put(generateKey(objectID, objectType, browseFlag, filter, startingIndex, requestedCount, sortCriteria, rendererProfile,
					accessGroup, disablePresentationSettings), object);
			log.debug(String.format("Stored entry in the cache (%s), returning it", regionName));
		} catch (CacheException e) {
			log.warn(String.format("Could not store object to local cache(%s): %s", regionName, e.getMessage()));
		}
	}

	/**
	 * Fields are joined with ':' in a fixed order, and a null access group id becomes "any". For
	 * example, container 0, flag BrowseDirectChildren, type ALL, filter *, start 0, count 10,
	 * empty sort, profile id 1 and no group give "0:BrowseDirectChildren:ALL:*:0:10::1:any:false".
	 * objectType, rendererProfile and accessGroup are dereferenced, so none of them may be null.
	 */
	private String generateKey(String containerID, ObjectType objectType, String browseFlag, String filter, int startingIndex,
			int requestedCount, String sortCriteria, Profile rendererProfile, AccessGroup accessGroup, boolean disablePresentationSettings) {
		StringBuffer sb = new StringBuffer();
		sb.append(containerID).append(":").append(browseFlag).append(":").append(objectType.toString()).append(":").append(filter).append(":")
				.append(startingIndex).append(":").append(requestedCount).append(":").append(sortCriteria).append(":")
				.append(rendererProfile.getId()).append(":").append(accessGroup.getId() != null ? accessGroup.getId() : "any")
				.append(":").append(disablePresentationSettings);
		return sb.toString();
	}

}

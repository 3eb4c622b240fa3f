/*
 * Declares a cache for content directory browse results that stores and retrieves a
 * BrowseItemsHolder under the full set of browse request arguments, extending the general
 * CacheDecorator contract.
 */
package org.zensaria.upnp.service.contentdirectory;

import org.zensaria.cache.CacheDecorator;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;

public interface CDSCacheDecorator  extends CacheDecorator {
    /**
     * store and retrieve take the same ten request arguments, so a cached holder is looked up by
     * passing the same object id, type, filter, sort, paging, search criteria, renderer profile,
     * access group and title translation flag.
     */
    void store(BrowseItemsHolder<DirectoryObject> itemsHolder, String objectId, ObjectType objectType, String filter, String sortCriteria,
            int startingIndex, int requestedCount, String searchCriteria, Profile rendererProfile, AccessGroup accessGroup,
            boolean translateTitles);

    BrowseItemsHolder<DirectoryObject> retrieve(String objectId, ObjectType objectType, String filter, String sortCriteria,
            int startingIndex, int requestedCount, String searchCriteria, Profile rendererProfile, AccessGroup accessGroup,
            boolean translateTitles);
}

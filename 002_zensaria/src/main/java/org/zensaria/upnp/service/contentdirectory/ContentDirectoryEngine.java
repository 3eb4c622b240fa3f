/*
 * Resolves Browse requests against the content directory Definition and keeps their results in
 * named cache regions. browse checks the flag, rewrites the object id through the profile's
 * filter, and finds the owning ContainerNode. It then asks the region named by that node for a
 * stored holder, building and storing a new one only on a miss. One process-wide instance holds
 * the region map, so flushing through evictItemsAfterPlay or clearAllCacheRegions affects every
 * caller.
 */
package org.zensaria.upnp.service.contentdirectory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.definition.ContainerNode;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Main class for the core CDS engine. Allows browsing contents of the CDS definition
 */
public class ContentDirectoryEngine {

    /**
     * Region keys; the value a ContainerNode returns from getCacheRegion has to match one of these
     * for the lookup in browse to find a decorator.
     */
    private static final String CACHE_REGION_LOCAL_DEFAULT = "local_default";
    private static final String CACHE_REGION_LOCAL_RESET_AFTER_PLAY = "local_resetafterplay";
    private static final String CACHE_REGION_NO_CACHE = "no_cache";

    private static final String BROWSE_FLAG_BrowseMetadata = "BrowseMetadata";
    private static final String BROWSE_FLAG_BrowseDirectChildren = "BrowseDirectChildren";

    private static ContentDirectoryEngine instance;

    private Map<String, CDSCacheDecorator> cacheRegions;

    // singleton
    private ContentDirectoryEngine() {
        setupCache();
    }

    /**
     * Synchronized so two first callers cannot construct two engines with separate caches.
     */
    public static synchronized ContentDirectoryEngine getInstance() {
        if (instance == null) {
            instance = new ContentDirectoryEngine();
        }
        return instance;
    }

    /**
     * Main method that does the browsing
     * 
     * @return holder containing resulting items
     * @throws ObjectNotFoundException
     * @throws InvalidBrowseFlagException
     */
    public BrowseItemsHolder<DirectoryObject> browse(String objectID, ObjectType objectType, String browseFlag, String filter,
            int startingIndex, int requestedCount, String sortCriteria, Profile rendererProfile, AccessGroup accessGroup,
            boolean disablePresentationSettings) {
        // The flag is checked before any lookup, so an unsupported flag is reported even for an
        // unknown id; a null flag throws NullPointerException from equals.
        if (!browseFlag.equals(BROWSE_FLAG_BrowseMetadata) && !browseFlag.equals(BROWSE_FLAG_BrowseDirectChildren)) {
            throw new InvalidBrowseFlagException("Unsupported browse flag: " + browseFlag);
        }

        if (rendererProfile.getContentDirectoryDefinitionFilter() != null) {
            // false selects the Browse mode of the filter; Search calls it with true.
            objectID = rendererProfile.getContentDirectoryDefinitionFilter().filterObjectId(objectID, false);
        }
        ContainerNode container = Definition.instance().getContainer(objectID);
        if (container == null) {
            throw new ObjectNotFoundException();
        }

        // Every request argument is handed to the region, which decides whether it holds a
        // matching holder; a null return is treated as a miss.
        BrowseItemsHolder<DirectoryObject> itemsHolder = getCacheRegion(container.getCacheRegion()).retrieve(objectID, objectType,
                browseFlag, filter, startingIndex, requestedCount, sortCriteria, rendererProfile, accessGroup,
                disablePresentationSettings);
        if (itemsHolder == null) {
            itemsHolder = new BrowseItemsHolder<DirectoryObject>();
            if (browseFlag.equals(BROWSE_FLAG_BrowseDirectChildren)) {
                // Children are retrieved with no search criteria, and sortCriteria reaches only
                // the cache calls, not retrieval.
                itemsHolder = container.retrieveContainerItems(objectID, objectType, null, startingIndex, requestedCount,
                        rendererProfile, accessGroup, disablePresentationSettings);
            } else {
                DirectoryObject object = container.retrieveDirectoryObject(objectID, objectType, rendererProfile, accessGroup,
                        disablePresentationSettings);
                if (object != null) {
                    // Metadata browsing yields exactly one object, so TotalMatched is 1.
                    itemsHolder.setTotalMatched(1);
                    itemsHolder.setItems(Collections.singletonList(object));
                } else {
                    // A known node without such an object: the id is unknown too, and nothing is
                    // cached, so a later request retries the lookup.
                    throw new ObjectNotFoundException();
                }
            }
            // Only successful results are stored; a thrown ObjectNotFoundException skips this
            // step.
            getCacheRegion(container.getCacheRegion()).store(itemsHolder, objectID, objectType, browseFlag, filter,
                    startingIndex, requestedCount, sortCriteria, rendererProfile, accessGroup, disablePresentationSettings);
        }

        return itemsHolder;
    }

    /**
     * Flush cached items that are set up to be reset on play
     */
    public void evictItemsAfterPlay() {
        // Flushes only the reset-after-play region; the other regions keep their entries.
        cacheRegions.get(CACHE_REGION_LOCAL_RESET_AFTER_PLAY).evictAll();
    }

    /**
     * Flush cached items from all the caches
     */
    void clearAllCacheRegions() {
        // Package-private; ContentDirectory calls it after storing a bookmark and from
        // incrementUpdateID.
        for (Map.Entry<String, CDSCacheDecorator> entry : cacheRegions.entrySet()) {
            entry.getValue().evictAll();
        }
    }

    /**
     * Set up cache regions
     */
    private void setupCache() {
        cacheRegions = new HashMap<String, CDSCacheDecorator>();
        // The two local regions use the same decorator class as separate instances; the no-cache
        // region gets a NoCacheDecorator.
        cacheRegions.put(CACHE_REGION_LOCAL_DEFAULT, new LocalContentCacheDecorator(CACHE_REGION_LOCAL_DEFAULT));
        cacheRegions.put(CACHE_REGION_LOCAL_RESET_AFTER_PLAY, new LocalContentCacheDecorator(CACHE_REGION_LOCAL_RESET_AFTER_PLAY));
        cacheRegions.put(CACHE_REGION_NO_CACHE, new NoCacheDecorator());
    }

    /**
     * Get the CDSCacheDecorator instance for the given region
     */
    private CDSCacheDecorator getCacheRegion(String regionName) {
        return cacheRegions.get(regionName);
    }
}

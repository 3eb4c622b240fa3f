/*
 * Gives typed access to one named cache region that holds technical metadata keyed by online item
 * URL. Failures on store and remove are logged as warnings and are not passed to the caller, so a
 * failed store simply shows up as a miss on a later retrieve.
 */
package org.zensaria.library.online;

import org.apache.jcs.access.exception.CacheException;
import org.zensaria.cache.AbstractCacheDecorator;
import org.zensaria.library.online.metadata.TechnicalMetadata;

public class TechnicalMetadataCacheDecorator extends AbstractCacheDecorator implements OnlineCacheDecorator<TechnicalMetadata> {
    public TechnicalMetadataCacheDecorator(String regionName) {
        super(regionName);
    }

   
    public TechnicalMetadata retrieve(String url) {
        // Returns null when nothing is stored under the key; a stored value of any other type
        // would fail this cast with a ClassCastException.
        TechnicalMetadata object = (TechnicalMetadata) this.cache.get(url);
        return object;
    }


    public void store(String url, TechnicalMetadata cachedValue) {
        try {
            this.cache.put(url, cachedValue);
            log.debug(String.format("Stored technical metadata for online item '%s' in the cache (%s), returning it", new Object[]{url, this.regionName}));
        } catch (CacheException e) {
            log.warn(String.format("Could not store object to local cache (%s): %s", new Object[]{this.regionName, e.getMessage()}));
        }
    }

    public void evict(String url) {
        try {
            this.cache.remove(url);
            log.debug(String.format("Removed technical metadata fro online item '%s' from cache (%s)", new Object[]{url, this.regionName}));
        } catch (CacheException e) {
            // A failed removal leaves the old entry in place, so later retrieves still return it.
            log.warn(String.format("Could not remove feed %s from cache (%s): %s", new Object[]{url, this.regionName, e.getMessage()}));
        }
    }
}

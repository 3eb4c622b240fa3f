/*
 * Gives typed access to a named cache region of resized cover images keyed by thumbnail URL. Store
 * and remove failures are caught and logged as warnings, so callers never see a CacheException.
 */
package org.zensaria.library.online;

import org.apache.jcs.access.exception.CacheException;
import org.zensaria.cache.AbstractCacheDecorator;
import org.zensaria.library.entities.CoverImage;

public class ThumbnailCacheDecorator extends AbstractCacheDecorator implements OnlineCacheDecorator<CoverImage> {
    public ThumbnailCacheDecorator(String regionName) {
        super(regionName);
    }

   
    public CoverImage retrieve(String url) {
        // Null means a miss, which is what makes OnlineLibraryManager.findThumbnail download and
        // resize the image.
        CoverImage object = (CoverImage) this.cache.get(url);
        return object;
    }


    public void store(String url, CoverImage cachedValue) {
        try {
            this.cache.put(url, cachedValue);
            log.debug(String.format("Stored entry in the cache (%s), returning it", new Object[]{this.regionName}));
        } catch (CacheException e) {
            // The prepared image is still returned to the caller; it is simply fetched again on
            // the next request.
            log.warn(String.format("Could not store object to local cache(%s): %s", new Object[]{regionName, e.getMessage()}));
        }
    }

    public void evict(String url) {
        try {
            this.cache.remove(url);
            log.debug(String.format("Removed thumbnail %s from cache (%s)", new Object[]{url, this.regionName}));
        } catch (CacheException e) {
            // The entry stays in the region and keeps being returned by retrieve.
            log.warn(String.format("Could not remove thumbnail %s from cache (%s): %s", new Object[]{url, this.regionName, e.getMessage()}));
        }
    }
}

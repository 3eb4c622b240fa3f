/*
 * Base for JCS-backed caches: the constructor binds one named JCS region, evictAll clears it and
 * shutdown disposes of it.
 */
package org.zensaria.cache;

import org.apache.jcs.JCS;
import org.apache.jcs.access.exception.CacheException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCacheDecorator implements CacheDecorator {
    protected final Logger log = LoggerFactory.getLogger(getClass());
    protected JCS cache;
    protected String regionName;

    /**
     * A CacheException from JCS.getInstance is rethrown as an unchecked RuntimeException, so a
     * subclass constructor fails outright when the region cannot be obtained.
     */
    public AbstractCacheDecorator(String regionName) {
        try {
            this.cache = JCS.getInstance(regionName);
            this.regionName = regionName;
        } catch (CacheException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A failure to clear is only logged as a warning; callers are never told.
     */
    public void evictAll() {
        try {
            this.cache.clear();
            this.log.debug(String.format("Cleared cache (%s)", new Object[] { this.regionName }));
        } catch (CacheException e) {
            this.log.warn(String.format("Could not clean local cache (%s): %s", new Object[] { this.regionName, e
                    .getMessage() }));
        }
    }

    public void shutdown() {
        this.cache.dispose();
    }
}

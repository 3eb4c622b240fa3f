/*
 * Stores, fetches and evicts online content in a cache region named at construction, keyed by the
 * content URL. Failures to store or evict are logged as warnings and swallowed, so callers never
 * see CacheException. retrieve returns null on a miss.
 */
package org.zensaria.library.online;

import org.apache.jcs.access.exception.CacheException;
import org.zensaria.cache.AbstractCacheDecorator;
import org.zensaria.library.online.metadata.OnlineCachable;

/**
 * Holds cached online resources, the keys are unique per online content
 * 
 */
public class OnlineContentCacheDecorator extends AbstractCacheDecorator implements OnlineCacheDecorator<OnlineCachable> {
	public OnlineContentCacheDecorator(String regionName) {
		super(regionName);
	}

	public OnlineCachable retrieve(String url) {
		// The cast assumes this region holds only OnlineCachable values; any other stored type
		// would raise ClassCastException here.
		OnlineCachable object = (OnlineCachable) this.cache.get(url);
		return object;
	}

	public void store(String url, OnlineCachable cachedValue) {
		try {
			this.cache.put(url, cachedValue);
			log.debug(String.format("Stored online content '%s' in the cache (%s), returning it", url, this.regionName));
		} catch (CacheException e) {
			log.warn(String.format("Could not store object to local cache (%s): %s", this.regionName, e.getMessage()));
		}
	}

	public void evict(String url) {
		try {
			this.cache.remove(url);
			log.debug(String.format("Removed online content '%s' from cache (%s)", url, this.regionName));
		} catch (CacheException e) {
			log.warn(String.format("Could not remove feed %s from cache (%s): %s", url, this.regionName, e.getMessage()));
		}
	}
}

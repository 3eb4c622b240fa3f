package org.zensaria.library.online;

import org.zensaria.cache.CacheDecorator;

/**
 * Defines the API of cache decorators that hold online resources, either a Zensaria feed or content
 * 
 */
public interface OnlineCacheDecorator<T> extends CacheDecorator {
	/**
	 * Store the object under its KEY to the cache.
	 */
	public void store(String key, T object);

	/**
	 * @return the object stored in cache under KEY. If not present, null is returned
	 */
	public T retrieve(String key);

	/**
	 * Evict the object with the KEY from the cache.
	 */
	public void evict(String key);
}

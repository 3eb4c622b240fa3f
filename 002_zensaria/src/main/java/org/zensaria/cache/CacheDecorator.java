/*
 * Contract for caches that can be emptied and disposed; AbstractCacheDecorator implements it over
 * JCS.
 */
package org.zensaria.cache;

public abstract interface CacheDecorator
{
  public abstract void evictAll();

  public abstract void shutdown();
}

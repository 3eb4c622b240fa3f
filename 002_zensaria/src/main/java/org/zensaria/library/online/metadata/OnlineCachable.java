package org.zensaria.library.online.metadata;

/**
 * Marker that indicates that this online element can be cached
 */
public interface OnlineCachable {
}

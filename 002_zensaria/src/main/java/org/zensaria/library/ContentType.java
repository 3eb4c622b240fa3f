/*
 * Classifies a library item as a movie, an episode or unknown.
 */
package org.zensaria.library;

public enum ContentType {
    UNKNOWN, MOVIE, EPISODE;
}

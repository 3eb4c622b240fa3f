/*
 * Classifies a video as a movie, an episode, or unknown.
 */
package org.zensaria.library.local;

public enum ContentType {
	UNKNOWN, MOVIE, EPISODE;
}

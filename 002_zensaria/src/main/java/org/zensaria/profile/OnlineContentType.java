package org.zensaria.profile;

/**
 * Kind of online content a transcoding match applies to. Local media counts as ANY, and ANY on a
 * match accepts every kind.
 */
public enum OnlineContentType {
	ANY, LIVE, VOD
}

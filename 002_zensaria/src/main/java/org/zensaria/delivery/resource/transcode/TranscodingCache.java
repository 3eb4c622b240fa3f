/*
 * Holds at most one transcoded result, keyed by media item id and profile; each store replaces the
 * previous entry. Lookup and retrieval are separate calls, and retrieval returns a fresh copy of
 * the bytes. No method is synchronized.
 */
package org.zensaria.delivery.resource.transcode;

import org.zensaria.dlna.MediaFormatProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple single-item cache for a transcoded data
 */
public class TranscodingCache {

	private final static Logger log = LoggerFactory.getLogger(TranscodingCache.class);

	private Long mediaItemId;
	private MediaFormatProfile transcodedProfile;
	private byte[] transcodedData;

	public void storeInCache(Long mediaItemId, MediaFormatProfile transcodedProfile, byte[] transcodedData) {
		// A null profile throws here before any field is changed, leaving the old entry in place.
		log.debug(String.format("Storing media item %s with profile %s to cache", mediaItemId, transcodedProfile.toString()));
		this.mediaItemId = mediaItemId;
		this.transcodedProfile = transcodedProfile;
		this.transcodedData = transcodedData;
	}

	public boolean isInCache(Long mediaItemId, MediaFormatProfile transcodedProfile) {
		if (this.mediaItemId != null && this.mediaItemId.equals(mediaItemId)) {
			// Profiles are compared by identity and ids by equals; a null cached id never matches.
			if (this.transcodedProfile == transcodedProfile) {
				return true;
			}
		}
		return false;
	}

	public byte[] getCachedBytes() {
		if (transcodedData != null) {
			log.debug(String.format("Retrieving media item %s with profile %s from cache", mediaItemId, transcodedProfile.toString()));
			// Copied so callers cannot alter the cached bytes.
			byte[] dst = new byte[transcodedData.length];
			System.arraycopy(transcodedData, 0, dst, 0, transcodedData.length);
			return dst;
		}
		return null;
	}
}

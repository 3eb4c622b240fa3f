/*
 * Keeps exactly one transcoded result, keyed by media item id and target profile, and each store
 * replaces the previous entry. Callers test isInCache and then call getCachedBytes. The class does
 * no locking, so that pair must run under the caller's own lock, as ImageTranscodingEngine does.
 */
package org.zensaria.delivery.transcode;

import org.zensaria.dlna.MediaFormatProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cache of the latest transcoded item. Only a very simple implementation currently just to avoid transcoding the same item multiple times.
 * 
 */
public class TranscodingCache {
	private static final Logger log = LoggerFactory.getLogger(TranscodingCache.class);
	private Long mediaItemId;
	private MediaFormatProfile transcodedProfile;
	private byte[] transcodedData;

	public void storeInCache(Long mediaItemId, MediaFormatProfile transcodedProfile, byte[] transcodedData) {
		log.debug(String.format("Storing media item %s with profile %s to cache", new Object[] { mediaItemId, transcodedProfile.toString() }));
		this.mediaItemId = mediaItemId;
		this.transcodedProfile = transcodedProfile;
		this.transcodedData = transcodedData;
	}

	public boolean isInCache(Long mediaItemId, MediaFormatProfile transcodedProfile) {
		// An empty cache never matches, because the stored id stays null until the first store.
		if ((this.mediaItemId != null) && (this.mediaItemId.equals(mediaItemId)) && (this.transcodedProfile == transcodedProfile)) {
			return true;
		}
		return false;
	}

	public byte[] getCachedBytes() {
		if (this.transcodedData != null) {
			log.debug(String.format("Retrieving media item %s with profile %s from cache",
					new Object[] { mediaItemId, transcodedProfile.toString() }));
			// Returning a copy means a caller that changes its array cannot alter the cached
			// entry.
			byte[] dst = new byte[this.transcodedData.length];
			System.arraycopy(this.transcodedData, 0, dst, 0, this.transcodedData.length);
			return dst;
		}
		return null;
	}
}

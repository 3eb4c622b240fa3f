package org.zensaria.library.online;

import org.zensaria.util.NumberUtils;

/**
 * Class for handling ids of items that have been retrieved from web resources. The ID has following structure:
 * <p><code>
 * Field | Length 
 * Prefix  6
 * Repository id  3
 * Order  4 (max. 9999 videos)
 * Salt  3
 * </code></p>The salt is used for uniqueness for each video.
 */
public class OnlineItemId {
	private static final Long FEED_ITEM_ID_PREFIX = new Long(100000l);
	private long repositoryId;
	private int sequence;
	private int salt;

	public OnlineItemId(long repoId, int sequence) {
		this.repositoryId = repoId;
		this.sequence = sequence;
		// The salt is drawn between 100 and 999 so it fills the three salt digits.
		this.salt = NumberUtils.getRandomInInterval(100, 999);
	}

	public long value() {
		// Example: repository 5, sequence 12 and salt 345 give 100000 + 005 + 0012 + 345 =
		// 1000000050012345. A repository above 999 or a sequence above 9999 widens its field, and
		// parse then misreads the id.
		return Long.parseLong(String.format("%s%03d%04d%03d", FEED_ITEM_ID_PREFIX, this.repositoryId, this.sequence, this.salt));
	}

	public static boolean isOnlineItemId(Long id) {
		// The threshold is 100000 × 10^10 = 10^15. Every generated id has 16 digits starting with
		// 100000, so it lies above it.
		boolean isLocalMedia = id > (FEED_ITEM_ID_PREFIX * 10000000000L);
		return isLocalMedia;
	}

	public static OnlineItemId parse(Long itemId) {
		String idString = itemId.toString();
		// Assumes the six-digit prefix layout. The salt is not recovered but drawn anew, so
		// parse(x).value() usually differs from x.
		int startIndex = FEED_ITEM_ID_PREFIX.toString().length();

		Long repositoryId = Long.parseLong(idString.substring(startIndex, startIndex + 3));
		Integer onlineItemOrder = Integer.parseInt(idString.substring(startIndex + 3, startIndex + 7));

		return new OnlineItemId(repositoryId.longValue(), onlineItemOrder.intValue());
	}

	public long getRepositoryId() {
		return this.repositoryId;
	}

	public int getSequence() {
		return this.sequence;
	}
}

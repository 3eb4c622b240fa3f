/*
 * Contract for parsers that copy one part of a syndication entry into a FeedItem.
 */
package org.zensaria.library.online.feed;

import com.sun.syndication.feed.synd.SyndEntry;

import org.zensaria.library.online.metadata.FeedItem;

public abstract interface FeedEntryParser {
    public abstract void parseFeedEntry(SyndEntry entry, FeedItem item);
}

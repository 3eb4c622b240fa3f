/*
 * Applies an entry's iTunes podcast extension, if present. A non-empty iTunes author replaces the
 * author, and the iTunes duration fills the item's duration only when none is set yet.
 */
package org.zensaria.library.online.feed;

import com.sun.syndication.feed.module.itunes.EntryInformation;
import com.sun.syndication.feed.synd.SyndEntry;

import org.zensaria.library.online.metadata.FeedItem;
import org.zensaria.util.ObjectValidator;

public class ITunesPodcastFeedEntryParser implements FeedEntryParser {
    public void parseFeedEntry(SyndEntry entry, FeedItem item) {
        EntryInformation module = (EntryInformation) entry.getModule("http://www.itunes.com/dtds/podcast-1.0.dtd");
        if (module != null) {
            if (ObjectValidator.isNotEmpty(module.getAuthor())) {
                item.setAuthor(module.getAuthor());
            }

            // Milliseconds are divided by 1000 with truncation, so 95500 becomes 95 seconds.
            if ((item.getTechnicalMD().getDuration() == null) && (module.getDuration() != null))
                item.getTechnicalMD().setDuration(Long.valueOf(module.getDuration().getMilliseconds() / 1000L));
        }
    }
}

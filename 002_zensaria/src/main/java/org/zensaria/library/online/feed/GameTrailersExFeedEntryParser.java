/*
 * Copies optional extras from a feed entry's GameTrailers module onto a FeedItem. A thumbnail URL
 * becomes an ImageDescriptor, and a file size goes into the item's technical metadata. A missing
 * module or missing field leaves that part of the item unchanged.
 */
package org.zensaria.library.online.feed;

import com.sun.syndication.feed.synd.SyndEntry;

import java.net.MalformedURLException;
import java.net.URL;

import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.online.feed.module.gametrailers.GameTrailersExModule;
import org.zensaria.library.online.metadata.FeedItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameTrailersExFeedEntryParser implements FeedEntryParser {

    private static final Logger log = LoggerFactory.getLogger(GameTrailersExFeedEntryParser.class);

    @Override
    public void parseFeedEntry(SyndEntry entry, FeedItem item) {
        // The module is looked up by its namespace URI and is null when the entry has none.
        GameTrailersExModule module = (GameTrailersExModule) entry.getModule("http://www.gametrailers.com/rssexplained.php");
        if (module != null) {
            if (module.getThumbnailUrl() != null) {
                URL thumbnail;
                try {
                    thumbnail = new URL(module.getThumbnailUrl());
                    ImageDescriptor value = new ImageDescriptor(thumbnail);
                    item.setThumbnail(value);
                } catch (MalformedURLException e) {
                    // A malformed URL is only logged, so the thumbnail stays unset while the file
                    // size is still copied.
                    log.debug(String.format("Invalid thumbnail URL: %s. Message: %s", new Object[]{module.getThumbnailUrl(), e.getMessage()}));
                }
            }
            if (module.getFileSize() != null) {
                item.getTechnicalMD().setFileSize(module.getFileSize());
            }
        }
    }
}

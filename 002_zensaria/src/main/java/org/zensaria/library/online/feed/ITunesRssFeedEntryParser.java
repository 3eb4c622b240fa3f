/*
 * Applies an entry's iTunes RSS module, if present. A non-empty artist replaces the author, and a
 * release date, duration or thumbnail present in the module overwrites whatever earlier parsers
 * set.
 */
package org.zensaria.library.online.feed;

import com.sun.syndication.feed.synd.SyndEntry;

import java.util.Collections;

import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.online.feed.module.itunes.ITunesRssModule;
import org.zensaria.library.online.feed.module.itunes.Image;
import org.zensaria.library.online.metadata.FeedItem;
import org.zensaria.util.ObjectValidator;

public class ITunesRssFeedEntryParser implements FeedEntryParser {
    public void parseFeedEntry(SyndEntry entry, FeedItem item) {
        ITunesRssModule module = (ITunesRssModule) entry.getModule("http://itunes.apple.com/rss");
        if (module != null) {
            if (ObjectValidator.isNotEmpty(module.getArtist())) {
                item.setAuthor(module.getArtist());
            }

            if (module.getReleaseDate() != null) {
                item.setDate(module.getReleaseDate());
            }

            if (module.getDuration() != null) {
                // The value is integer-divided by 1000, so 215600 becomes 215. Unlike the podcast
                // parser, this replaces any duration already set.
                item.getTechnicalMD().setDuration(new Long(module.getDuration().intValue() / 1000));
            }

            if ((module.getImages() != null) && (module.getImages().size() > 0)) {
                // After sorting by Image's natural order, the last image is taken, the one ranked
                // highest by that ordering.
                Collections.sort(module.getImages());
                Image selectedThumbnail = module.getImages().get(module.getImages().size() - 1);

                // Width and height are copied so the descriptor carries the chosen image's size.
                ImageDescriptor thumbnail = new ImageDescriptor(selectedThumbnail.getUrl());
                thumbnail.setWidth(selectedThumbnail.getWidth());
                thumbnail.setHeight(selectedThumbnail.getHeight());
                item.setThumbnail(thumbnail);
            }
        }
    }
}

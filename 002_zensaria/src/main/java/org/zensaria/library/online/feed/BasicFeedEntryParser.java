/*
 * Fills a FeedItem from the generic fields of a parsed syndication entry: author, publication
 * date, trimmed title, content URL and media type from its enclosures, and its links. FeedParser
 * runs it first among its entry parsers, so the more specific ones can overwrite what it sets.
 */
package org.zensaria.library.online.feed;

import com.sun.syndication.feed.synd.SyndEnclosure;
import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndLink;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.zensaria.library.online.metadata.FeedItem;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicFeedEntryParser implements FeedEntryParser {
    private static final Logger log = LoggerFactory.getLogger(BasicFeedEntryParser.class);

    public void parseFeedEntry(SyndEntry entry, FeedItem item) {
        item.setAuthor(entry.getAuthor());
        item.setDate(entry.getPublishedDate());
        item.setTitle(StringUtils.trim(entry.getTitle()));
        setEnclosureInfo(entry, item);
        setLinks(entry, item);
    }

    /**
     * Each enclosure tried overwrites the content URL, size and media type. The loop stops at the
     * first one whose type resolves, so if none resolves the item keeps the last enclosure's
     * values.
     */
    private void setEnclosureInfo(SyndEntry entry, FeedItem item) {
        if ((entry.getEnclosures() != null) && (entry.getEnclosures().size() > 0)) {
            boolean validEnclosureFound = false;
            for (int i = 0; (i < entry.getEnclosures().size()) && (!validEnclosureFound); i++) {
                SyndEnclosure en = (SyndEnclosure) entry.getEnclosures().get(i);
                item.setContentUrl(en.getUrl());
                // A length of 0 is treated as unknown and stored as null.
                item.getTechnicalMD().setFileSize(en.getLength() != 0L ? Long.valueOf(en.getLength()) : null);
                item.setMediaType(en.getType(), item.getContentUrl());

                if (item.getType() != null)
                    validEnclosureFound = true;
            }
        }
    }

    /**
     * Each link is keyed by its rel, then by its type, then by "default". When the entry has no
     * link list, only its single link is used, under "default".
     */
    private void setLinks(SyndEntry entry, FeedItem item) {
        List<SyndLink> links = entry.getLinks();
        if ((links != null) && (links.size() > 0)) {
            for (SyndLink link : links) {
                String key = link.getRel();
                if (ObjectValidator.isEmpty(key)) {
                    key = link.getType();
                }
                if (ObjectValidator.isEmpty(key)) {
                    key = "default";
                }
                addLinkToItem(item, link.getHref(), key);
            }
        } else if (ObjectValidator.isNotEmpty(entry.getLink())) {
            addLinkToItem(item, entry.getLink(), "default");
        }
    }

    /**
     * A href that is not a valid URL is logged and skipped rather than failing the entry.
     */
    private void addLinkToItem(FeedItem item, String url, String key) {
        try {
            item.getLinks().put(key, new URL(url));
        } catch (MalformedURLException e) {
            log.debug(String.format("Invalid link href URL (%s), skipping", new Object[] { url }));
        }
    }
}

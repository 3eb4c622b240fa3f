/*
 * One entry of a Feed: it records its parent feed and position, and keeps a map of named link
 * URLs.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Feed item
 */
public class FeedItem extends OnlineContainerItem<Feed> implements Serializable {
    private static final long serialVersionUID = -1114391919989682022L;

    /**
     * Starts empty, and getLinks returns this same map, so callers add links to it directly.
     */
    private Map<String, URL> links = new HashMap<String, URL>();

    public FeedItem(Feed parentFeed, int feedOrder) {
        this.parentContainer = parentFeed;
        this.order = feedOrder;
    }

    public Map<String, URL> getLinks() {
        return links;
    }

}

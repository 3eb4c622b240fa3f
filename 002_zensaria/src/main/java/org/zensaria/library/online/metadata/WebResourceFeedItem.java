/*
 * Describes one entry of a WebResourceFeed with its parent feed, position, free-form string
 * attributes and a cache key, and turns it into a WebResourceItem through toContainerItem.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.zensaria.library.online.WebResourceItem;

public class WebResourceFeedItem extends OnlineContainerItem<WebResourceFeed>
        implements Serializable
{
    private static final long serialVersionUID = 6334150099157949087L;

    private Map<String, String> additionalInfo = new HashMap<String, String>();
    private String parsedItemCacheKey;

    /**
     * Sets fields inherited from OnlineContainerItem; order is stored as given, with no range
     * check.
     */
    public WebResourceFeedItem(WebResourceFeed parent, int order)
    {
        this.parentContainer = parent;
        this.order = order;
    }

    public WebResourceItem toContainerItem()
    {
        WebResourceItem item = new WebResourceItem();
        item.setTitle(title);
        item.setReleaseDate(date);
        // Passes the map held by this item; there is no setter, so callers fill it through the
        // live map that getAdditionalInfo returns.
        item.setAdditionalInfo(additionalInfo);
        item.setCacheKey(parsedItemCacheKey);
        return item;
    }

    public Map<String, String> getAdditionalInfo()
    {
        return additionalInfo;
    }

    public String getParsedItemCacheKey() {
        return parsedItemCacheKey;
    }

    public void setParsedItemCacheKey(String parsedItemCacheKey) {
        this.parsedItemCacheKey = parsedItemCacheKey;
    }
}

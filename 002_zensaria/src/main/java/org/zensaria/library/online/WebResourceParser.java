/*
 * Builds a WebResourceFeed from a web page by passing the URL to a matching
 * WebResourceUrlExtractor plugin, which returns a container of raw items. Each item is then
 * resolved to a content URL, filtered by media type, validated and appended with consecutive order
 * numbers. Resolved items go into a static cache shared by the whole process, keyed by resource
 * URL and item cache key. A later parse of the same resource reuses them instead of calling the
 * plugin's URL extraction again. cleanItemCache drops a whole resource or one item from that
 * cache, so the next parse extracts it again.
 */
package org.zensaria.library.online;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.metadata.MissingPluginException;
import org.zensaria.library.online.metadata.OnlineResourceParseException;
import org.zensaria.library.online.metadata.WebResourceFeed;
import org.zensaria.library.online.metadata.WebResourceFeedItem;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public class WebResourceParser extends AbstractOnlineItemParser {
    /**
     * Maps a resource URL's string form to the items already resolved for it. The inner sets are
     * plain HashSets, so every read or write of them goes through the class lock held by
     * findInCache, storeInCache and the class-level blocks in cleanItemCache.
     */
    private static Map<String, Set<CachedItem>> parsedItemsCache = Collections
            .synchronizedMap(new HashMap<String, Set<CachedItem>>());

    /**
     * Throws MissingPluginException when no extractor matches the URL, and
     * OnlineResourceParseException when the plugin fails or returns no container. Otherwise it
     * returns the feed, which may hold fewer items than the container offered.
     */
    public WebResourceFeed parse(URL resourceUrl, Long onlineRepositoryId, MediaFileType fileType)
            throws OnlineResourceParseException, MissingPluginException {
        this.log.debug(String.format("Parsing web resource '%s'", new Object[] { resourceUrl }));
        WebResourceFeed resource = new WebResourceFeed(onlineRepositoryId);

        WebResourceUrlExtractor suitablePlugin = (WebResourceUrlExtractor) findSuitableExtractorPlugin(resourceUrl,
                OnlineRepository.OnlineRepositoryType.WEB_RESOURCE);
        if (suitablePlugin != null) {
            WebResourceContainer container = null;
            try {
                // The configured item maximum is handed to the plugin rather than enforced here;
                // the loop below walks every item the container returns.
                container = suitablePlugin.parseWebResource(resourceUrl,
                        Configuration.getMaxNumberOfItemsForOnlineFeeds().intValue());
            } catch (Throwable e) {
                throw new OnlineResourceParseException(String.format(
                        "Unexpected error while invoking plugin (%s): %s",
                        new Object[] { suitablePlugin.getExtractorName(), e.getMessage() }), e);
            }

            if (container != null) {
                resource.setTitle(StringUtils.trim(container.getTitle()));
                resource.setDomain(resourceUrl.getHost());
                resource.setUsedExtractor(suitablePlugin);

                setContainerThumbnail(resource, container);

                if (container.getItems() != null) {
                    // itemOrder advances only when an item is actually added, so skipped items
                    // leave no gaps: for items A (wrong type), B and C, B gets order 1 and C gets
                    // order 2.
                    int itemOrder = 1;
                    // isAlive is checked on each pass; once it is false the loop stops and the
                    // partly filled feed is still returned.
                    for (int i = 0; (i < container.getItems().size()) && (this.isAlive); i++) {
                        boolean added = addResourceItem(resourceUrl, resource, fileType,
                                container.getItems().get(i), itemOrder, suitablePlugin);
                        if (added) {
                            itemOrder++;
                        }
                    }
                }
            } else {
                throw new OnlineResourceParseException(String.format("Plugin %s returned null container",
                        new Object[] { suitablePlugin.getExtractorName() }));
            }
        } else {
            throw new MissingPluginException(String.format("No plugin for web resource %s has been found.",
                    new Object[] { resourceUrl.toString() }));
        }

        return resource;
    }

    /**
     * Takes the class lock as well as the instance lock, because findInCache and storeInCache are
     * static synchronized and lock on the class, so only the class lock excludes them.
     */
    public synchronized void cleanItemCache(String resourceUrl) {
        this.log.debug(String.format("Removing all items from parsed items' cache for resource: %s",
                new Object[] { resourceUrl }));
        synchronized (WebResourceParser.class) {
            parsedItemsCache.remove(resourceUrl);
        }
    }

    /**
     * Removes at most one entry, the first whose key equals the item's parsed-item cache key. The
     * resource's set stays in the map even if it becomes empty.
     */
    public synchronized void cleanItemCache(URL resourceUrl, WebResourceFeedItem item) {
        synchronized (WebResourceParser.class) {
        Set<CachedItem> cItems = parsedItemsCache.get(resourceUrl.toString());
        if (cItems != null) {
            // An explicit iterator is used so the match can be removed during iteration without a
            // ConcurrentModificationException.
            for (Iterator it = cItems.iterator(); it.hasNext();) {
                CachedItem cItem = (CachedItem) it.next();
                if (cItem.cacheKey.equals(item.getParsedItemCacheKey())) {
                    this.log.debug(String.format(
                            "Removing item with key '%s' from parsedItemsCache cache for resource: %s",
                            new Object[] { item.getCacheKey(), resourceUrl.toString() }));
                    it.remove();

                    break;
                }
            }
        }
        }
    }

    /**
     * Returns true only when an item was appended to resource. A plugin failure, a type mismatch
     * or invalid metadata returns false, and the caller moves on to the next item.
     */
    private boolean addResourceItem(URL resourceUrl, WebResourceFeed resource, MediaFileType fileType,
            WebResourceItem item, int order, WebResourceUrlExtractor suitablePlugin) {
        // On a hit the cached WebResourceFeedItem object itself is reused and changed in place,
        // and the type check and metadata validation below are not repeated for it.
        WebResourceFeedItem resourceItem = findInCache(resourceUrl, item.getCacheKey());
        if (resourceItem != null) {
            this.log.debug(String.format(
                    "Item with key '%s' already found in the cache, skipping URL extraction",
                    new Object[] { item.getCacheKey() }));
            if (resourceItem.getOrder() != order) {
                resourceItem.setOrder(order);
            }
            // Resetting the flag lets the cached item go through essence validation again instead
            // of staying rejected from an earlier run.
            if (!resourceItem.isValidEssence()) {
                this.log.debug(String
                        .format("The cached item '%s' had its essence marked as invalid, setting it back to default to re-try essence validation",
                                new Object[] { resourceItem.getCacheKey() }));
                resourceItem.setValidEssence(true);
            }
            resource.getItems().add(resourceItem);
            this.log.debug(String.format("Added cached resource item %s: '%s' (%s)",
                    new Object[] { Integer.valueOf(order), resourceItem.getTitle(), resourceItem.getContentUrl() }));
            return true;
        }

        resourceItem = new WebResourceFeedItem(resource, order);
        try {
            try {
                // A failure here is logged and the item skipped. When the plugin returns null, the
                // item continues with whatever fields it already has.
                extractContentUrlViaPlugin(resourceUrl, suitablePlugin, resourceItem, item);
            } catch (Throwable e) {
                this.log.debug(
                        String.format(
                                "Unexpected error during url extractor plugin invocation (%s) for item %s: %s",
                                new Object[] { suitablePlugin.getExtractorName(), resourceItem.getTitle(), e.getMessage() }),
                        e);
                boolean bool1 = false;
                return bool1;
            }
            resourceItem.setDate(item.getReleaseDate());
            resourceItem.setTitle(StringUtils.trim(item.getTitle()));
            // Compared by identity, so an item whose type stays null is skipped unless fileType is
            // also null.
            if (fileType == resourceItem.getType()) {
                resourceItem.fillInUnknownEntries();
                resourceItem.validateMetadata();
                // Only items with a non-empty cache key are cached; items without one go through
                // the plugin again on every parse.
                if (ObjectValidator.isNotEmpty(item.getCacheKey())) {
                    resourceItem.setParsedItemCacheKey(item.getCacheKey());
                    storeInCache(resourceUrl, resourceItem);
                    this.log.debug(String.format("Stored item with key '%s' to cache",
                            new Object[] { item.getCacheKey() }));
                }

                this.log.debug(String.format("Added resource item %s: '%s' (%s)",
                        new Object[] { Integer.valueOf(order), resourceItem.getTitle(), resourceItem.getContentUrl() }));
                resource.getItems().add(resourceItem);

                boolean bool2 = true;
                return bool2;
            }
            this.log.debug(String.format("Skipping web resource item '%s' because it's not of type %s",
                    new Object[] { resourceItem.getTitle(), fileType }));

            boolean bool3 = false;
            return bool3;
        } catch (InvalidMetadataException e) {
            this.log.debug(String.format(
                    "Cannot add item of web resource %s because of invalid metadata. Message: %s",
                    new Object[] { resource.getTitle(), e.getMessage() }));
        }
        return false;
    }

    private void extractContentUrlViaPlugin(URL resourceUrl, WebResourceUrlExtractor urlExtractor,
            WebResourceFeedItem resourceItem, WebResourceItem extractedItem) throws Throwable {
        ContentURLContainer extractedUrl = urlExtractor.extractItemUrl(extractedItem);
        if (extractedUrl != null) {
            resourceItem.applyContentUrlContainer(extractedUrl, urlExtractor);
            // Additional info from the plugin's raw item is copied onto the feed item only when a
            // URL was extracted.
            resourceItem.getAdditionalInfo().putAll(extractedItem.getAdditionalInfo());
        } else {
            this.log.warn(String.format("Plugin %s returned no value for resource item '%s'",
                    new Object[] { urlExtractor.getExtractorName(), resourceItem.getTitle() }));
        }
    }

    /**
     * A missing or malformed thumbnail URL leaves the feed without a thumbnail and never fails the
     * parse.
     */
    private void setContainerThumbnail(WebResourceFeed resource, WebResourceContainer container) {
        if ((container != null) && (ObjectValidator.isNotEmpty(container.getThumbnailUrl()))) {
            try {
                ImageDescriptor thumbnail = new ImageDescriptor(new URL(container.getThumbnailUrl()));
                resource.setThumbnail(thumbnail);
            } catch (MalformedURLException e) {
                this.log.warn(String.format(
                        "Malformed url of a web resource thumbnail (%s), skipping this thumbnail",
                        new Object[] { container.getThumbnailUrl() }));
            }
        }
    }

    /**
     * Returns null for a null key, an unknown resource or no matching entry; keys are matched by
     * string equality.
     */
    protected static synchronized WebResourceFeedItem findInCache(URL resourceUrl, String cacheKey) {
        if (cacheKey != null) {
            Set<CachedItem> feedItems = parsedItemsCache.get(resourceUrl.toString());
            if (feedItems != null) {
                for (CachedItem cItem : feedItems) {
                    if (cItem.cacheKey.equals(cacheKey)) {
                        return cItem.item;
                    }
                }
            }
        }
        return null;
    }

    protected static synchronized void storeInCache(URL resourceUrl, WebResourceFeedItem item) {
        String feedKey = resourceUrl.toString();
        // The set is created on the first store for a resource. HashSet.add ignores an element
        // equal to one already present, and CachedItem equality uses only the key, so storing a
        // second item under an existing key keeps the first item.
        if (!parsedItemsCache.containsKey(feedKey)) {
            parsedItemsCache.put(feedKey, new HashSet());
        }
        ((Set) parsedItemsCache.get(feedKey))
                .add(new CachedItem(item.getParsedItemCacheKey(), item));
    }

    /**
     * Pairs a cache key with its resolved item; equality and hashCode look only at the key, so a
     * set holds at most one item per key.
     */
    private static class CachedItem {
        final String cacheKey;
        final WebResourceFeedItem item;

        public CachedItem(String cacheKey, WebResourceFeedItem item) {
            this.cacheKey = cacheKey;
            this.item = item;
        }

        public int hashCode() {
            int prime = 31;
            int result = 1;
            // With result starting at 1, the hash is 31 plus the key's hash, or 31 for a null key.
            // The item is left out so that the hash agrees with equals.
            result = 31 * result + (this.cacheKey == null ? 0 : this.cacheKey.hashCode());
            return result;
        }

        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CachedItem other = (CachedItem) obj;
            // Two null keys count as equal.
            if (this.cacheKey == null) {
                if (other.cacheKey != null) {
                    return false;
                }
            } else if (!this.cacheKey.equals(other.cacheKey)) {
                return false;
            }
            return true;
        }
    }
}

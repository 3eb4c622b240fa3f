/*
 * Manages online content for the library: it caches parsed feeds and web resources, thumbnails and
 * technical metadata in three cache regions, decides when a cached resource must be reparsed, and
 * keeps search entries in step with what was parsed. Each repository URL has an expiry date in
 * feedExpiryMonitor, and findResource checks that date and the item expiry dates against the
 * current time. On a refresh it reparses through the feed or web-resource parser, stores the
 * result and re-indexes it. The background updater thread starts only after plugin compilation has
 * counted down the pluginsCompiled latch, so startPluginCompilerThread must run for
 * startFeedUpdaterThread to proceed.
 */
package org.zensaria.library.online;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.zensaria.config.Configuration;
import org.zensaria.library.AbstractLibraryManager;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.local.service.CoverImageService;
import org.zensaria.library.local.service.SearchService;
import org.zensaria.library.metadata.LibraryIndexingListener;
import org.zensaria.library.online.feed.FeedParser;
import org.zensaria.library.online.metadata.FeedUpdaterThread;
import org.zensaria.library.online.metadata.MissingPluginException;
import org.zensaria.library.online.metadata.OnlineCDSLibraryIndexingListener;
import org.zensaria.library.online.metadata.OnlineCachable;
import org.zensaria.library.online.metadata.OnlineContainerItem;
import org.zensaria.library.online.metadata.OnlineResourceContainer;
import org.zensaria.library.online.metadata.OnlineResourceParseException;
import org.zensaria.library.online.metadata.SingleURLItem;
import org.zensaria.library.online.metadata.TechnicalMetadata;
import org.zensaria.library.online.metadata.WebResourceFeed;
import org.zensaria.library.online.metadata.WebResourceFeedItem;
import org.zensaria.util.DateUtils;
import org.zensaria.util.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineLibraryManager extends AbstractLibraryManager {
    private static final Logger log = LoggerFactory.getLogger(OnlineLibraryManager.class);

    /**
     * Lazily created singleton; the constructor is private, so getInstance is the only way to
     * obtain the manager.
     */
    private static OnlineLibraryManager instance;
    private OnlineCacheDecorator<OnlineCachable> onlineCache;
    private OnlineCacheDecorator<CoverImage> thumbnailCache;
    private OnlineCacheDecorator<TechnicalMetadata> technicalMetadataCache;
    private FeedParser feedParser;
    private SingleURLParser singleURLParser;
    private WebResourceParser webResourceParser;
    private FeedUpdaterThread feedUpdaterThread;
    private LibraryIndexingListener cdsListener;
    /**
     * Maps a resource URL string, as produced by URL.toString(), to the time after which it must
     * be reparsed. Read-then-write steps also synchronize on the map itself, which is the same
     * monitor the synchronized wrapper uses.
     */
    private Map<String, Date> feedExpiryMonitor = Collections.synchronizedMap(new HashMap<String, Date>());
    /**
     * Counted down once by the plugin compiler thread it is handed to in
     * startPluginCompilerThread; startFeedUpdaterThread blocks on it until then.
     */
    private final CountDownLatch pluginsCompiled = new CountDownLatch(1);

    public static OnlineLibraryManager getInstance() {
        if (instance == null) {
            instance = new OnlineLibraryManager();
        }
        return instance;
    }

    private OnlineLibraryManager() {
        
        onlineCache = new OnlineContentCacheDecorator("online_feeds");
        thumbnailCache = new ThumbnailCacheDecorator("thumbnails");
        technicalMetadataCache = new TechnicalMetadataCacheDecorator("online_technical_metadata");
        this.feedParser = new FeedParser();
        this.webResourceParser = new WebResourceParser();
        this.singleURLParser = new SingleURLParser();


        // Serves both as the listener the updater thread notifies and as the lock that serializes
        // starting and stopping that thread.
        cdsListener = new OnlineCDSLibraryIndexingListener();
    }

    public void startFeedUpdaterThread() {
        // The lock is held while waiting on the latch, so a concurrent stopFeedUpdaterThread
        // blocks until plugins are compiled.
        synchronized (cdsListener) {
            try {
                pluginsCompiled.await();
            } catch (InterruptedException ex) {
                // Restores the interrupt flag and returns without starting the parsers or the
                // thread.
                Thread.currentThread().interrupt();
                return;
            }

            feedParser.startParsing();
            webResourceParser.startParsing();

            // A new thread is created only when there is none or the previous worker has stopped,
            // so repeated calls do not start a second running updater.
            if ((feedUpdaterThread == null) || ((feedUpdaterThread != null) && (!feedUpdaterThread.isWorkerRunning()))) {
                feedUpdaterThread = new FeedUpdaterThread(this);
                feedUpdaterThread.setName("FeedUpdaterThread");
                // A daemon thread does not keep the JVM alive; priority 1 is Thread.MIN_PRIORITY.
                feedUpdaterThread.setDaemon(true);
                feedUpdaterThread.setPriority(1);
                feedUpdaterThread.addListener(cdsListener);
                feedUpdaterThread.start();
            }
        }
    }

    public void startPluginCompilerThread() {
        AbstractOnlineItemParser.startPluginCompilerThread(pluginsCompiled);
    }

    public void stopFeedUpdaterThread() {


        synchronized (cdsListener) {
            feedParser.stopParsing();
            webResourceParser.stopParsing();
            stopThread(feedUpdaterThread);
            // Cleared so that a later startFeedUpdaterThread creates a fresh thread and
            // invokeFeedUpdaterThread does nothing in the meantime.
            feedUpdaterThread = null;






        }
    }

    public void stopPluginCompilerThread() {
        AbstractOnlineItemParser.stopPluginCompilerThread();
        // Shuts down the shared plugin executor with shutdownNow, so later
        // PluginExecutionProcessor.execute calls have their submissions rejected.
        PluginExecutionProcessor.shutdown();
    }

    public void invokeFeedUpdaterThread() {
        // Does nothing if the updater has not been started or has been stopped.
        if (feedUpdaterThread != null) {
            feedUpdaterThread.invoke();
        }
    }

    /**
     * Returns the cached container for the repository URL, reparsing it first when onlyCached is
     * false and isResourceRefreshNeeded says so. With onlyCached true it never parses and may
     * return null. A malformed repository URL is logged and yields null rather than an exception.
     */
    public OnlineResourceContainer<?, ?> findResource(OnlineRepository onlineRepository, boolean onlyCached) throws OnlineResourceParseException, MissingPluginException {
        try {
            URL resourceUrl = new URL(onlineRepository.getRepositoryUrl());
            OnlineResourceContainer<?, ?> resource = null;
            synchronized (onlineCache) {
                // The key is the normalized URL string, the same key used for the expiry map and
                // for the store below.
                resource = (OnlineResourceContainer<?, ?>) onlineCache.retrieve(resourceUrl.toString());
            }

            // Example: if the expiry was recorded for 10:00 and it is now 10:05, the resource is
            // reparsed; with no recorded expiry it is reparsed only when nothing is cached.
            if ((!onlyCached) && isResourceRefreshNeeded(resourceUrl, resource)) {
                log.debug(String.format("Resource %s not in cache, (re)loading it", new Object[]{resourceUrl.toString()}));
                // FEED repositories go through the feed parser; every other repository type goes
                // through the web-resource parser.
                if (onlineRepository.getRepoType() == OnlineRepository.OnlineRepositoryType.FEED)
            
                    resource = feedParser.parse(resourceUrl, onlineRepository.getId(), onlineRepository.getFileType());
                else {
                    resource = webResourceParser.parse(resourceUrl, onlineRepository.getId(), onlineRepository.getFileType());
                }

               
                synchronized (onlineCache) {
                    onlineCache.store(resourceUrl.toString(), resource);
                }
                // The repository's content has changed, so its search entries are replaced by
                // those of the new items. The new expiry is recorded only after a parse and store
                // succeed.
                SearchService.makeOnlineUnsearchable(onlineRepository.getId());
                for (OnlineContainerItem<?> item : resource.getItems()) {
                    SearchService.makeOnlineSearchable(item, resource, onlineRepository);
                }
                storeResourceExpiryDate(resourceUrl.toString(), resource);
            }
            return resource;
        } catch (MalformedURLException e) {
            log.warn(String.format("Could not parse URL %s", new Object[]{onlineRepository.getRepositoryUrl()}), e);
        }return null;
    }

    public OnlineResourceContainer<?, ?> findResourceInCacheOrParse(OnlineRepository onlineRepository) throws OnlineResourceParseException, MissingPluginException {
        return findResource(onlineRepository, false);
    }

    /**
     * Single URLs have no expiry tracking: once an item is cached under the raw repository URL, it
     * is returned as is and never reparsed here. A null repository yields null.
     */
    public SingleURLItem findSingleURLItemInCacheOrParse(OnlineRepository onlineRepository) {
        SingleURLItem item = null;
        if (onlineRepository != null) {
            synchronized (onlineCache) {
                item = (SingleURLItem) onlineCache.retrieve(onlineRepository.getRepositoryUrl());
            }
            if (item == null) {
                item = singleURLParser.parseItem(onlineRepository);
                synchronized (onlineCache) {
                    onlineCache.store(onlineRepository.getRepositoryUrl(), item);
                }
                // parseItem returns null on invalid metadata, and only a non-null item is made
                // searchable.
                if (item != null) {
                    SearchService.makeOnlineSearchable(item, null, onlineRepository);
                }
            }
        }
        return item;
    }

    /**
     * Evicts the parsed content and the web parser's item cache for the URL and drops the
     * repository's search entries. With resetExpiryDate false the recorded expiry is kept, so the
     * URL stays scheduled as before.
     */
    public void removeOnlineContentFromCache(String resourceUrl, Long onlineRepositoryId, boolean resetExpiryDate) {
        synchronized (feedExpiryMonitor) {
            onlineCache.evict(resourceUrl);
            webResourceParser.cleanItemCache(resourceUrl);
            if (resetExpiryDate) {
                feedExpiryMonitor.remove(resourceUrl);
            }
            SearchService.makeOnlineUnsearchable(onlineRepositoryId);
        }
    }

    public void removeFeedFromCache(AbstractUrlExtractor plugin) {
        synchronized (feedExpiryMonitor) {
            // The keys are copied first because removeOnlineContentFromCache, called with
            // resetExpiryDate true, removes entries from the map while this loop runs. The monitor
            // is reentrant, so the nested synchronized block there does not deadlock.
            Set<String> urls = new HashSet<String>(feedExpiryMonitor.keySet());
            for (String feedUrl : urls) {
                OnlineResourceContainer<?, ?> resource = (OnlineResourceContainer<?, ?>) onlineCache.retrieve(feedUrl);
                // Only feeds whose container records this exact extractor, compared with equals,
                // are dropped, together with their expiry dates, so the next lookup reparses them.
                if ((resource != null) && (resource.getUsedExtractor() != null) && (resource.getUsedExtractor().equals(plugin))) {
                    log.debug(String.format("Removing feed %s generated via %s from cache", new Object[]{feedUrl, plugin.getExtractorName()}));
                    removeOnlineContentFromCache(feedUrl, resource.getOnlineRepositoryId(), true);
                }
            }
        }
    }

    public void storeTechnicalMetadata(String cacheKey, TechnicalMetadata md) {
        synchronized (technicalMetadataCache) {
            technicalMetadataCache.store(cacheKey, md);
        }
    }

    public TechnicalMetadata findTechnicalMetadata(String cacheKey) {
        synchronized (technicalMetadataCache) {
            // A null key returns null without touching the cache.
            if (cacheKey != null) {
                return technicalMetadataCache.retrieve(cacheKey);
            }
            return null;
        }
    }

    /**
     * Returns the cached cover image for the thumbnail URL, or downloads, resizes and caches it on
     * a miss; a null descriptor or URL yields null. The whole lookup and download runs under the
     * cache lock, so concurrent thumbnail requests are handled one at a time.
     */
    public CoverImage findThumbnail(ImageDescriptor thumbnail, String userAgent) throws CannotRetrieveThumbnailException {
        synchronized (thumbnailCache) {
            if ((thumbnail == null) || (thumbnail.getImageUrl() == null)) {
                return null;
            }
            CoverImage coverImage = thumbnailCache.retrieve(thumbnail.getImageUrl().toString());
            if (coverImage != null) {
                return coverImage;
            }
            try {
                log.debug(String.format("Thumbnail '%s' not in cache yet, loading it", new Object[]{thumbnail.getImageUrl().toString()}));
                byte[] imageBytes = HttpClient.retrieveBinaryFileFromURL(thumbnail.getImageUrl().toString(), userAgent);
                // The downloaded bytes are wrapped in a new descriptor, which is what
                // CoverImageService prepares the cover image from.
                ImageDescriptor clonedImage = new ImageDescriptor(imageBytes, null);
                coverImage = CoverImageService.prepareCoverImage(clonedImage, null);
                // A null result is reported as a resize failure and nothing is cached, so the next
                // request tries the download again.
                if (coverImage == null) {
                    throw new CannotRetrieveThumbnailException(String.format("An error accured when resizing thumbnail %s", new Object[]{thumbnail.getImageUrl().toString()}));
                }
                thumbnailCache.store(thumbnail.getImageUrl().toString(), coverImage);
            } catch (IOException e) {
                throw new CannotRetrieveThumbnailException(String.format("Failed to download thumbnail %s.", new Object[]{thumbnail.getImageUrl().toString()}), e);
            }
            return coverImage;
        }
    }

    /**
     * Sets the expiry to now plus the configured interval and evicts the content while keeping
     * that expiry. A later findResource then sees an unexpired date and no cached resource, so
     * isResourceRefreshNeeded returns false. The failing URL is not parsed again until the
     * interval passes, and findResource returns null meanwhile.
     */
    public void storeExpiryDateForFailedResource(String feedUrl, Long onlineRepositoryId) {
        log.debug(String.format("Resetting expiry date for feed %s", new Object[]{feedUrl}));
        storeResourceExpiryDate(feedUrl, null);

        log.debug(String.format("Removing feed %s from online cache", new Object[]{feedUrl}));
        removeOnlineContentFromCache(feedUrl, onlineRepositoryId, false);
    }

    /**
     * With a recorded expiry, a refresh is needed once that date has passed or any item expires
     * within five minutes; without one, only when nothing is cached. Example: an item expires at
     * 12:00 and it is 11:56; the margin moves the limit to 11:55, so the resource counts as
     * expired.
     */
    private boolean isResourceRefreshNeeded(URL resourceUrl, OnlineResourceContainer<?, ?> resource) {
        synchronized (feedExpiryMonitor) {
            Date expiryDate = feedExpiryMonitor.get(resourceUrl.toString());
            if (expiryDate != null) {
                Date currentDate = new Date();
                boolean resourceExpired = currentDate.after(expiryDate);
                if ((!resourceExpired) && (resource != null)) {
                    // The loop does not stop at the first expiring item, so every such item of a
                    // web resource feed has its parser cache entry cleared.
                    for (Iterator iterator = resource.getItems().iterator(); iterator.hasNext();) {
                        OnlineContainerItem<?> item = (OnlineContainerItem<?>) iterator.next();
                        if ((item.getExpiresOn() != null) && (currentDate.after(DateUtils.minusMinutes(item.getExpiresOn(), 5)))) {
                            resourceExpired = true;
                            if ((resource instanceof WebResourceFeed)) {
                                webResourceParser.cleanItemCache(resourceUrl, (WebResourceFeedItem) item);
                            }
                        }
                    }
                }
                if (resourceExpired) {
                    log.debug(String.format("Online resource %s expired, will reload it", new Object[]{resourceUrl.toString()}));
                }
                return resourceExpired;
            }
            return resource == null;
        }
    }

    /**
     * Returns the earliest non-null item expiry, or null when the container has no items or none
     * carries an expiry date.
     */
    private Date getEarliestItemExpiryDate(OnlineResourceContainer<?, ?> resource) {
        Date earliestDate = null;
        for (Iterator iterator = resource.getItems().iterator(); iterator.hasNext();) {
            OnlineContainerItem<?> item = (OnlineContainerItem<?>) iterator.next();
            if (item.getExpiresOn() != null) {
                earliestDate = earliestDate == null ? item.getExpiresOn() : earliestDate.after(item.getExpiresOn()) ? item.getExpiresOn() : earliestDate;
            }
        }

        return earliestDate;
    }

    /**
     * Setting every date to now makes each URL count as expired on a lookup even a millisecond
     * later. URLs without a recorded date are not affected.
     */
    public void expireAllFeeds() {
        synchronized (feedExpiryMonitor) {
            // Only the values of existing keys are replaced, which is not a structural change, so
            // putting while iterating the key set is allowed.
            for (String url : feedExpiryMonitor.keySet()) {
                feedExpiryMonitor.put(url, new Date());
            }
        }
    }

    /**
     * Shuts down the thumbnail and technical metadata caches; the online feed cache is left as it
     * is.
     */
    public void shutdownCaches() {
        technicalMetadataCache.shutdown();
        thumbnailCache.shutdown();
    }

    /**
     * Clears every technical metadata entry; the thumbnail and feed caches keep their contents.
     */
    public void removePersistentCaches() {
        technicalMetadataCache.evictAll();
    }

    private Date getUserDefinedExpiryDate() {
        Calendar cal = new GregorianCalendar();
        cal.setTime(new Date());
        // Field 10 is Calendar.HOUR, so the result is now plus the configured number of hours;
        // with an interval of 24, a resource parsed at 09:00 expires at 09:00 the next day.
        cal.add(10, Configuration.getOnlineFeedExpiryInterval());
        return cal.getTime();
    }

    /**
     * Only the configured interval is stored. Item expiry dates are not stored but are checked on
     * every lookup in isResourceRefreshNeeded, with a five-minute margin.
     */
    private void storeResourceExpiryDate(String feedUrl, OnlineResourceContainer<?, ?> resource) {
        synchronized (feedExpiryMonitor) {
            Date newExpiryDate = getUserDefinedExpiryDate();
            feedExpiryMonitor.put(feedUrl, newExpiryDate);

            if (resource != null) {
                Date itemExpiryDate = getEarliestItemExpiryDate(resource);
                // The logged date is the earlier of the earliest item expiry and the stored date,
                // which is roughly when lookups will start treating the resource as expired.
                log.debug(String.format("Resource %s will expire in the cache on %s", new Object[]{feedUrl, itemExpiryDate != null ? (itemExpiryDate.before(newExpiryDate)) ? itemExpiryDate : newExpiryDate : newExpiryDate}));
            }
        }
    }
}

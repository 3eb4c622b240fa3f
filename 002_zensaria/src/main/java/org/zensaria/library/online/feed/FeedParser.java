/*
 * Turns an RSS or Atom feed URL into a Feed. The bytes are downloaded once and parsed with ROME's
 * SyndFeedInput, with several decoding fallbacks. Each entry then passes through every
 * FeedEntryParser in turn, followed by optional URL extraction by a plugin. Entries whose resolved
 * media type differs from the requested one, or whose metadata fails validation, are skipped. The
 * rest receive consecutive order numbers up to the configured maximum.
 */
package org.zensaria.library.online.feed;

import com.sun.syndication.feed.synd.SyndEntry;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.feed.synd.SyndImage;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.metadata.InvalidMetadataException;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.AbstractOnlineItemParser;
import org.zensaria.library.online.ContentURLContainer;
import org.zensaria.library.online.FeedItemUrlExtractor;
import org.zensaria.library.online.metadata.Feed;
import org.zensaria.library.online.metadata.FeedItem;
import org.zensaria.library.online.metadata.OnlineResourceParseException;
import org.zensaria.util.HttpClient;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.zensaria.util.UnicodeReader;
import org.zensaria.util.ZipUtils;
import org.xml.sax.InputSource;

public class FeedParser extends AbstractOnlineItemParser {
    /**
     * The order matters: all parsers write into the same FeedItem, so later ones overwrite fields
     * set earlier, for example an iTunes release date replacing the published date.
     */
    private static final FeedEntryParser[] entryParsers = { new BasicFeedEntryParser(), new MediaFeedEntryParser(),
            new ITunesPodcastFeedEntryParser(), new ITunesRssFeedEntryParser(), new GameTrailersExFeedEntryParser() };
    public static final String DEFAULT_LINK_NAME = "default";
    public static final String THUMBNAIL_LINK_NAME = "thumbnail";

    public Feed parse(URL feedUrl, Long onlineRepositoryId, MediaFileType fileType)
            throws OnlineResourceParseException {
        this.log.debug(String.format("Parsing feed '%s'", new Object[] { feedUrl }));

        Feed feed = new Feed(onlineRepositoryId);
        try {
            // Credentials carried in the feed URL are kept so they can be added back to each
            // accepted item's URLs.
            String[] credentials = HttpUtils.getCredentialsFormUrl(feedUrl.toString());
            SyndFeed syndfeed = parseFeedStream(feedUrl);

            feed.setTitle(StringUtils.trim(syndfeed.getTitle()));
            feed.setDomain(feedUrl.getHost());
            setFeedThumbnail(feed, syndfeed);

            @SuppressWarnings("unchecked")
            List<SyndEntry> entries = syndfeed.getEntries();
            // A configured value of -1 means no limit and is replaced by the entry count. With 10
            // configured and 25 entries, at most 10 items are added.
            int maxFeedItemsToRetrieve = Configuration.getMaxNumberOfItemsForOnlineFeeds().intValue() != -1 ? Configuration.getMaxNumberOfItemsForOnlineFeeds()
                    .intValue() : entries.size();

            // The plugin may be null; entries then keep the content URL found in the feed itself.
            FeedItemUrlExtractor suitablePlugin = (FeedItemUrlExtractor) findSuitableExtractorPlugin(feedUrl,
                    OnlineRepository.OnlineRepositoryType.FEED);
            feed.setUsedExtractor(suitablePlugin);

            int itemOrder = 1;
            // The limit counts added items, not entries read, since itemOrder moves only on
            // success.
            for (int i = 0; ((i < entries.size()) && (itemOrder <= maxFeedItemsToRetrieve) && (this.isAlive)); i++) {
                boolean added = addEntryToFeed(feed, feedUrl, fileType, entries.get(i), itemOrder, credentials,
                        suitablePlugin);
                if (added)
                    itemOrder++;
            }
        } catch (FeedException e) {
            // Both parse and download failures reach the caller as OnlineResourceParseException,
            // with the cause attached.
            throw new OnlineResourceParseException(String.format(
                    "Error during feed parsing, provided URL probably doesn't point to a valid RSS/Atom feed. Message: %s",
                    new Object[] { e.getMessage() }), e);
        } catch (IOException e) {
            throw new OnlineResourceParseException(String.format("Error during feed reading. Message: %s",
                    new Object[] { e.getMessage() }), e);
        }
        return feed;
    }

    /**
     * Tries up to four readings of the same downloaded bytes, in order: plain XML input, a
     * UnicodeReader defaulting to UTF-8 for BOM detection, then the gunzipped bytes as plain
     * input, and finally those through a UnicodeReader.
     */
    private SyndFeed parseFeedStream(URL feedUrl) throws IOException, FeedException {
        SyndFeedInput input = new SyndFeedInput();
        byte[] feedBytes = HttpClient.retrieveBinaryFileFromURL(feedUrl.toString());
        InputStream feedStream = new ByteArrayInputStream(feedBytes);
        try {
            return input.build(new InputSource(feedStream));
        } catch (FeedException e) {
            // Logs the start of the body, trimmed with an ellipsis at 100, to help diagnose the
            // failure.
            this.log.debug("Failed feed sample: " + StringUtils.trimWithEllipsis(new String(feedBytes, "UTF-8"), 100));

            try {
                this.log.debug(String.format("Feed failed parsing (%s), trying BOM detection",
                        new Object[] { e.getMessage() }));
                // A ByteArrayInputStream resets to its start, so each fallback reads the whole
                // body again without another download.
                feedStream.reset();
                return input.build(new UnicodeReader(feedStream, "UTF-8"));
            } catch (FeedException e1) {
                try {
                    this.log.debug(String.format("BOM Feed failed parsing (%s), trying unzipping it",
                            new Object[] { e1.getMessage() }));
                    feedStream.reset();
                    InputStream unzipped = ZipUtils.unGzipSingleFile(feedStream);
                    try {
                        return input.build(new InputSource(unzipped));
                    } catch (FeedException e2) {
                        unzipped.reset();
                        return input.build(new UnicodeReader(unzipped, "UTF-8"));
                    }
                } catch (IOException e2) {
                    // If gunzipping fails with an IOException, the first parse error is rethrown.
                    throw e;
                }
            }

        } catch (IllegalArgumentException e) {
            this.log.debug("Failed feed sample: " + StringUtils.trimWithEllipsis(new String(feedBytes, "UTF-8"), 100));
            // Input that the parser rejects with IllegalArgumentException is rewrapped, so the
            // caller treats it like any other feed error.
            throw new FeedException(e.getMessage(), e);
        }
    }

    /**
     * Returns true only when the item is added; a plugin failure, a wrong type or invalid metadata
     * returns false.
     */
    private boolean addEntryToFeed(Feed feed, URL feedUrl, MediaFileType fileType, SyndEntry entry, int order,
            String[] credentials, FeedItemUrlExtractor suitablePlugin) {
        FeedItem feedItem = new FeedItem(feed, order);
        try {
            for (FeedEntryParser entryParser : entryParsers) {
                entryParser.parseFeedEntry(entry, feedItem);
            }

            if (suitablePlugin != null)
                try {
                    // A plugin error skips the entry; a null plugin result only logs and leaves
                    // the feed's own URL in place.
                    extractContentUrlViaPlugin(suitablePlugin, feedItem);
                } catch (Throwable e) {
                    this.log.debug(
                            String.format(
                                    "Unexpected error during url extractor plugin invocation (%s) for item %s: %s",
                                    new Object[] { suitablePlugin.getExtractorName(), feedItem.getTitle(), e.getMessage() }),
                            e);
                    boolean bool1 = false;
                    return bool1;
                }
            if (fileType == feedItem.getType()) {
                feedItem.fillInUnknownEntries();
                feedItem.validateMetadata();

                // Credentials are applied after validation, so only items that are kept receive
                // them.
                alterUrlsWithCredentials(credentials, feedItem);
                this.log.debug(String.format("Added feed item %s: '%s' (%s)", new Object[] {
                        Integer.valueOf(order), feedItem.getTitle(), feedItem.getContentUrl() }));
                feed.getItems().add(feedItem);
                return true;
            }
            this.log.debug(String.format("Skipping feed item '%s' because it's not of type %s", new Object[] {
                    feedItem.getTitle(), fileType }));

            return false;
        } catch (InvalidMetadataException e) {
            this.log.debug(String.format(
                    "Cannot add feed entry of feed %s because of invalid metadata. Message: %s",
                    new Object[] { feed.getTitle(), e.getMessage() }));
        }
        return false;
    }

    private void extractContentUrlViaPlugin(FeedItemUrlExtractor urlExtractor, FeedItem feedItem) throws Throwable {
        ContentURLContainer extractedUrl = urlExtractor.extractUrl(feedItem);
        if (extractedUrl != null)
            feedItem.applyContentUrlContainer(extractedUrl, urlExtractor);
        else
            this.log.warn(String.format("Plugin %s returned no value for resource item '%s'",
                    new Object[] { urlExtractor.getExtractorName(), feedItem.getTitle() }));
    }

    /**
     * A missing or malformed image URL leaves the feed without a thumbnail rather than failing the
     * parse.
     */
    private void setFeedThumbnail(Feed feed, SyndFeed syndfeed) {
        SyndImage image = syndfeed.getImage();
        if ((image != null) && (ObjectValidator.isNotEmpty(image.getUrl())))
            try {
                ImageDescriptor thumbnail = new ImageDescriptor(new URL(image.getUrl()));
                feed.setThumbnail(thumbnail);
            } catch (MalformedURLException e) {
                this.log.warn(String.format("Malformed url of a feed thumbnail (%s), skipping this thumbnail",
                        new Object[] { image.getUrl() }));
            }
    }
}

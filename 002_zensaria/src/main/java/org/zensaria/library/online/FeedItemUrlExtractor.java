package org.zensaria.library.online;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.zensaria.config.Configuration;
import org.zensaria.library.online.metadata.FeedItem;

/**
 * Item URL extractor handles extraction of the content URL in the context of {@link FeedItem} object. Such parser is used in cases when the content (video/audio)
 * of a webpage is published through a feed.
 */
public abstract class FeedItemUrlExtractor extends AbstractUrlExtractor {
	/**
	 * The links are copied so the plugin can change the map without touching the feed item.
	 */
	public final ContentURLContainer extractUrl(FeedItem feedItem) throws Throwable {
		log("Starting extraction of url for item: " + feedItem.getTitle());
		final Map<String, URL> links = new HashMap<String, URL>(feedItem.getLinks());
		// also add the thumbnail url that can be used by the extractor
		if (feedItem.getThumbnail() != null) {
			// This overwrites any link already named "thumbnail", and the stored value may be
			// null.
			links.put("thumbnail", feedItem.getThumbnail().getImageUrl());
		}
		PluginExecutionProcessor<ContentURLContainer> processor = new PluginExecutionProcessor<ContentURLContainer>() {
			protected ContentURLContainer executePluginMethod() {
				return FeedItemUrlExtractor.this.extractUrl(links, Configuration.getOnlineFeedPreferredQuality());
			}
		};
		// The plugin call runs under the 30-second extraction time limit.
		ContentURLContainer result = processor.execute(URL_EXTRACTION_TIMEOUT_MS);

		boolean valid = validate(result);
		// A result that expires without a cache key is treated as no result.
		if ((result != null) && (valid)) {
			log("Finished extraction of url: " + result.toString());
			return result;
		}

		log("Finished extraction of url: no result");
		return null;
	}

	/**
	 * Extract the URL for a video or audio content in the context of a feed item. All the possible URLs contained in the item are provided as well as the
	 * {@link PreferredQuality} that should be used for content extraction.
	 * 
	 * @param urls
	 * @param preferredQuality
	 * @return {@link ContentURLContainer} with all the necessary details, or null if no URL identified
	 */
	protected abstract ContentURLContainer extractUrl(Map<String, URL> urls, PreferredQuality preferredQuality);
}

package org.zensaria.library.online.feed;

import com.sun.syndication.feed.module.mediarss.MediaEntryModule;
import com.sun.syndication.feed.module.mediarss.types.MediaContent;
import com.sun.syndication.feed.module.mediarss.types.MediaGroup;
import com.sun.syndication.feed.module.mediarss.types.Metadata;
import com.sun.syndication.feed.module.mediarss.types.Thumbnail;
import com.sun.syndication.feed.module.mediarss.types.UrlReference;
import com.sun.syndication.feed.synd.SyndEntry;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Comparator;

import org.zensaria.config.Configuration;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.online.PreferredQuality;
import org.zensaria.library.online.metadata.FeedItem;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry parser that takes information from the <code>media<code> tag of the RSS
 * 
 */
public class MediaFeedEntryParser implements FeedEntryParser {

    private static final Logger log = LoggerFactory.getLogger(MediaFeedEntryParser.class);

    @Override
    public void parseFeedEntry(SyndEntry entry, FeedItem item) {
        // Only entries carrying the Media RSS module are handled here. Any other entry leaves the
        // item untouched.
        MediaEntryModule module = (MediaEntryModule) entry.getModule("http://search.yahoo.com/mrss/");
        if (module != null) {
            Metadata md = findMetadata(module);
            MediaContent con = findContents(module);

            // Values already on the item take precedence. Media metadata only fills in a blank
            // title or author, and the title is trimmed first.
            if (ObjectValidator.isNotEmpty(md.getTitle()) && ObjectValidator.isEmpty(item.getTitle())) {
                item.setTitle(StringUtils.trim(md.getTitle()));
            }
            // Only the first credit becomes the author. Any further credits are ignored.
            if (md.getCredits() != null && md.getCredits().length > 0 && ObjectValidator.isEmpty(item.getAuthor())) {
                item.setAuthor(md.getCredits()[0].getName());
            }
            // Both helpers accept a null content, which happens when the entry lists no media
            // contents at all.
            setThumbnail(con, md, item);
            setContentData(con, item);
        }
    }

    /**
     * Find the first Metadata element available
     */
    private Metadata findMetadata(MediaEntryModule module) {
        // The first media group's metadata is used whenever a group exists, even if module-level
        // metadata is also present.
        if (module.getMediaGroups() != null && module.getMediaGroups().length > 0) {
            return module.getMediaGroups()[0].getMetadata();
        } else {
            return module.getMetadata();
        }
    }

    /**
     * Find the actual content.
     */
    private MediaContent findContents(MediaEntryModule module) {
        // content list to choose sample and other info from
        MediaContent[] availableContents = null;

        // first, try to get default content from available contents
        // parsed as media groups
        if (module.getMediaGroups() != null && module.getMediaGroups().length > 0) {

            // Only the first group is examined. Contents in later groups are never considered.
            MediaGroup mg = module.getMediaGroups()[0];
            // if media group with content is available
            if (mg.getContents() != null && mg.getContents().length > 0) {
                // if default content is defined, return this content
                if (mg.getDefaultContentIndex() != null) {
                    // An explicit default index on the group takes precedence over per-content
                    // default flags and over the quality preference.
                    return mg.getContents()[mg.getDefaultContentIndex()];
                }
                // the default content cannot be found, so set this as list to
                // select content from
                availableContents = mg.getContents();
            }

        } else if (module.getMediaContents() != null && module.getMediaContents().length > 0) {
            // try to get a list of available contents outside media group
            availableContents = module.getMediaContents();
        }

        // When a group exists but holds no contents, module-level contents are not consulted and
        // null is returned.
        if (availableContents != null) {
            MediaContent content = findDefaultMediaContent(availableContents);
            if (content == null) {
                // still no default content, so choose based on quality
                // preference
                MediaContent[] sortedContent = availableContents.clone();
                // Sorting a clone leaves the module's own array order intact. The order is
                // ascending by bitrate, with unknown bitrates first.
                Arrays.sort(sortedContent, new MediaContentComparator());
                // return the right quality option
                PreferredQuality prefQuality = Configuration.getOnlineFeedPreferredQuality();
                // HIGH picks the highest bitrate and LOW the lowest. Any other preference takes
                // the middle element: with 4 contents that is index 2, and with 1 content all
                // three choices give the same item.
                if (prefQuality == PreferredQuality.HIGH) {
                    return sortedContent[sortedContent.length - 1];
                } else if (prefQuality == PreferredQuality.LOW) {
                    return sortedContent[0];
                } else {
                    return sortedContent[sortedContent.length / 2];
                }
            } else {
                return content;
            }
        } else {
            return null;
        }
    }

    /**
     * The first content flagged as default wins. Returns null when none is flagged.
     */
    private MediaContent findDefaultMediaContent(MediaContent[] contents) {
        for (MediaContent con : contents) {
            if (con.isDefaultContent()) {
                return con;
            }
        }
        return null;
    }

    /**
     * Find the thumbnail matching the requirements.
     */
    private void setThumbnail(MediaContent con, Metadata md, FeedItem item) {
        // in first case, get thumbnail from metadata directly associated with
        // entry
        // in second case, get metadata from found content
        Thumbnail[] availableThumbnails = null;
        // Thumbnails on the entry metadata win. The chosen content's own metadata is used only
        // when the entry has none.
        if (md.getThumbnail() != null && md.getThumbnail().length > 0) {
            availableThumbnails = md.getThumbnail();
        } else {
            if (con != null && con.getMetadata() != null) {
                availableThumbnails = con.getMetadata().getThumbnail();
            }
        }
        if (availableThumbnails != null && availableThumbnails.length > 0) {
            Thumbnail selectedThumbnail = availableThumbnails[0];
            // pick the last thumbnail with known dimensions that is no larger
            // than 160x160, otherwise keep the first one
            for (Thumbnail t : availableThumbnails) {
                // The last qualifying thumbnail wins. For example, 120x90 followed by 160x120
                // selects 160x120, while a lone 640x480 stays selected as the first.
                if (t.getWidth() != null && t.getHeight() != null && t.getWidth() <= 160 && t.getHeight() <= 160) {
                    selectedThumbnail = t;
                }
            }

            // A malformed URL only drops the thumbnail. Content data is still set afterwards.
            try {
                ImageDescriptor thumbnail = new ImageDescriptor(selectedThumbnail.getUrl().toURL());
                // Width and height stay null when the feed does not give them.
                thumbnail.setWidth(selectedThumbnail.getWidth());
                thumbnail.setHeight(selectedThumbnail.getHeight());
                item.setThumbnail(thumbnail);
            } catch (MalformedURLException e) {
                log.warn(String.format("Malformed url of a media feed thumbnail (%s), skipping this thumbnail", selectedThumbnail.getUrl().toString()));
            } catch (IllegalArgumentException e) {
                log.warn(String.format("Malformed url of a media feed thumbnail (%s), skipping this thumbnail", selectedThumbnail.getUrl().toString()));
            }
        }

    }

    /**
     * Set the <code>contentUrl</code> and content type for the entry item.
     */
    private void setContentData(MediaContent con, FeedItem fe) {
        // Only URL references yield a content URL. Other reference kinds leave the item unchanged.
        if (con != null && con.getReference() != null && con.getReference() instanceof UrlReference) {
            String contentUrl = ((UrlReference) con.getReference()).getUrl().toString();
            // A different content URL already set on the item is kept. This content is applied
            // only when the URL is unset or identical.
            if (fe.getContentUrl() == null || fe.getContentUrl().equals(contentUrl)) {
                // set the media type
                if (fe.getType() == null) {
                    // The media type is derived from the declared type and the URL, and only when
                    // no type is set yet.
                    fe.setMediaType(con.getType(), contentUrl);
                }
                // set the content Url
                fe.setContentUrl(contentUrl);
            }
        }
    }

    /**
     * Compares two MediaContents according to their bitrate ascendingly.
     * 
     */
    private class MediaContentComparator implements Comparator<MediaContent> {

        @Override
        public int compare(MediaContent o1, MediaContent o2) {
            // Sorts ascending by bitrate. A content without a bitrate sorts before one that has
            // it.
            if ((o1.getBitrate() != null) && (o2.getBitrate() != null)) {
                return o1.getBitrate().compareTo(o2.getBitrate());
            }

            if (o1.getBitrate() == null) {
                return -1;
            }
            return 1;
        }

    }

}

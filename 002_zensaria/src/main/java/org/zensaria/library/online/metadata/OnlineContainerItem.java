/*
 * Base for items that sit inside an OnlineResourceContainer. The item's id comes from the parent's
 * repository id plus its order, and its thumbnail falls back to the parent's.
 * applyContentUrlContainer copies an extracted content URL and its metadata onto the item. When
 * that extraction marks the URL as expiring immediately, toMediaItem also attaches the extractor
 * and this item to the MediaItem it builds, so that extractor is used again at playback.
 */
package org.zensaria.library.online.metadata;

import java.util.Date;

import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.online.AbstractUrlExtractor;
import org.zensaria.library.online.ContentURLContainer;
import org.zensaria.library.online.OnlineItemId;

/**
 * Online container item
 */
public abstract class OnlineContainerItem<C extends OnlineResourceContainer<?, ?>> extends OnlineItem {
    // order in the container
    protected int order;
    // parent
    protected C parentContainer;
    // metadata
    protected Date expiresOn;
    protected boolean expiresImmediately = false;
    protected AbstractUrlExtractor plugin;

    @Override
    protected OnlineItemId generateId() {
        // parentContainer must be non-null by the first getId call; e.g. repository id 5 and order
        // 3 give OnlineItemId(5, 3).
        return new OnlineItemId(parentContainer.getOnlineRepositoryId(), this.order);
    }

    /**
     * If the cache expires immediately, the used plugin has to be set on the MediaItem so that plugin is used when
     * playing the item
     */
    protected void setPluginOnMediaItem(MediaItem mediaItem) {
        if (expiresImmediately) {
            mediaItem.setOnlineResourcePlugin(plugin);
            mediaItem.setOnlineItem(this);
        }
    }

    @Override
    public MediaItem toMediaItem() {
        MediaItem item = super.toMediaItem();
        // The base conversion returns null for types other than image, audio or video, so in that
        // case nothing is attached.
        if (item != null) {
            setPluginOnMediaItem(item);
        }
        return item;
    }

    /**
     * Resolved content URL so that it can be used to play the item
     */
    public void applyContentUrlContainer(ContentURLContainer extractedUrl, AbstractUrlExtractor urlExtractor) {
        // A null extraction leaves every field unchanged, including the plugin.
        if (extractedUrl != null) {
            setContentUrl(extractedUrl.getContentUrl());
            setExpiresOn(extractedUrl.getExpiresOn());
            setExpiresImmediately(extractedUrl.isExpiresImmediately());
            setCacheKey(extractedUrl.getCacheKey());
            setLive(extractedUrl.isLive());
            setType(extractedUrl.getFileType());
            setUserAgent(extractedUrl.getUserAgent());
            // A thumbnail URL replaces the thumbnail only when it is non-null; otherwise the
            // earlier thumbnail is kept.
            if (extractedUrl.getThumbnailUrl() != null) {
                setThumbnail(new ImageDescriptor(extractedUrl.getThumbnailUrl()));
            }
            setPlugin(urlExtractor);
        }
    }

    @Override
    public ImageDescriptor getThumbnail() {
        ImageDescriptor thumbnail = super.getThumbnail();
        // Items without their own thumbnail show the parent container's thumbnail, which also
        // decides whether toMediaItem sets a thumbnail id.
        return thumbnail != null ? thumbnail : parentContainer.getThumbnail();
    }

    public Date getExpiresOn() {
        return expiresOn;
    }

    public void setExpiresOn(Date expiresIn) {
        this.expiresOn = expiresIn;
    }

    public boolean isExpiresImmediately() {
        return expiresImmediately;
    }

    public void setExpiresImmediately(boolean expiresImmediately) {
        this.expiresImmediately = expiresImmediately;
    }

    public AbstractUrlExtractor getPlugin() {
        return plugin;
    }

    public void setPlugin(AbstractUrlExtractor plugin) {
        this.plugin = plugin;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
        // The id is derived from order, so the cached id is cleared and rebuilt on the next getId
        // call.
        resetId();
    }

}

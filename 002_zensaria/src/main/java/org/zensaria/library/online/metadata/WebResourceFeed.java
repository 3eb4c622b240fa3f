/*
 * Represents a feed of web resource items bound to one online repository id, and converts itself
 * into a minimal OnlineRepository entity of type WEB_RESOURCE carrying only that id and the
 * thumbnail image URL.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;

import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.online.WebResourceUrlExtractor;

public class WebResourceFeed extends OnlineResourceContainer<WebResourceFeedItem, WebResourceUrlExtractor>
        implements Serializable
{

    private static final long serialVersionUID = 6479132581531378435L;

    public WebResourceFeed(Long onlineRepositoryId)
    {
        super(onlineRepositoryId);
    }

    public OnlineRepository toOnlineRepository()
    {
        OnlineRepository repo = new OnlineRepository(OnlineRepository.OnlineRepositoryType.WEB_RESOURCE, null, null, null, null);
        repo.setId(getOnlineRepositoryId());
        // A feed without a thumbnail yields a null URL instead of an exception.
        repo.setThumbnailUrl(getThumbnail() != null ? getThumbnail().getImageUrl() : null);
        return repo;
    }
}

/*
 * Feed metadata: a container of FeedItem entries tied to an online repository id, which it can
 * turn into an OnlineRepository entity of type FEED.
 */
package org.zensaria.library.online.metadata;

import java.io.Serializable;

import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.online.FeedItemUrlExtractor;

/**
 * Feed metadata
 */
public class Feed extends OnlineResourceContainer<FeedItem, FeedItemUrlExtractor> implements Serializable {
    private static final long serialVersionUID = 9081353584351407845L;

    public Feed(Long onlineRepositoryId) {
        super(onlineRepositoryId);
    }


    @Override
    public OnlineRepository toOnlineRepository() {
        // Only the FEED type and the id carry over; the other four constructor arguments are
        // passed as null.
        OnlineRepository repo = new OnlineRepository(OnlineRepository.OnlineRepositoryType.FEED, null, null, null, null);
        repo.setId(getOnlineRepositoryId());
        return repo;
    }

}

package org.zensaria.library.online;

import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.online.metadata.MissingPluginException;
import org.zensaria.library.online.metadata.OnlineContainerItem;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.library.online.metadata.OnlineResourceContainer;
import org.zensaria.library.online.metadata.OnlineResourceParseException;
import org.zensaria.library.online.service.OnlineRepositoryService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds online items, their thumbnails and cached content by id, through the online library
 * manager.
 */
public class OnlineItemService {
    private static final Logger log = LoggerFactory.getLogger(OnlineItemService.class);

    /**
     * The id carries the repository id and the item order; its salt is not compared. Returns null
     * when the repository is missing or disabled, or no item has that order.
     */
    public static OnlineItem findOnlineItemById(Long id) {
        OnlineItemId onlineItemId = OnlineItemId.parse(id);
        OnlineRepository repository = OnlineRepositoryService.getRepository(onlineItemId.getRepositoryId());
        if ((repository == null) || (!repository.isEnabled())) {
            return null;
        }
        if (repository.getRepoType() == OnlineRepository.OnlineRepositoryType.LIVE_STREAM) {
            return OnlineLibraryManager.getInstance().findSingleURLItemInCacheOrParse(repository);
        }
        try {
            OnlineResourceContainer<?, ?> resource = OnlineLibraryManager.getInstance().findResourceInCacheOrParse(repository);
            if (resource != null) {
                for (OnlineContainerItem<?> item : resource.getItems()) {
                    if (item.getOrder() == onlineItemId.getSequence()) {
                        return item;
                    }
                }
            }
        } catch (OnlineResourceParseException e) {
            log.warn(String.format("Cannot parse online resource %s: %s", repository.getRepositoryUrl(), e.getMessage()));
        } catch (MissingPluginException e) {
            log.warn(String.format("Cannot parse online resource %s: %s", repository.getRepositoryUrl(), e.getMessage()));
        }
        return null;
    }

    /**
     * Returns null when the item or its thumbnail is missing, or the thumbnail cannot be
     * retrieved. The image carries the item's id, under which the delivery asks for it again.
     */
    public static CoverImage findThumbnail(Long id) {
        OnlineItem item = findOnlineItemById(id);
        if ((item == null) || (item.getThumbnail() == null)) {
            return null;
        }
        try {
            CoverImage cached = OnlineLibraryManager.getInstance().findThumbnail(item.getThumbnail(), item.getUserAgent());
            if (cached == null) {
                return null;
            }
            // a copy carrying the item's id: the cached image may serve several items
            CoverImage thumbnail = new CoverImage(cached.getImageBytes(), cached.getMimeType(), cached.getWidth(), cached.getHeight(),
                    cached.getImageBytesHD(), cached.getWidthHD(), cached.getHeightHD());
            thumbnail.setId(id);
            return thumbnail;
        } catch (CannotRetrieveThumbnailException e) {
            log.warn(String.format("Cannot retrieve thumbnail of online item %s: %s", id, e.getMessage()));
            return null;
        }
    }

    /**
     * Drops the cached content and its expiry date, so the resource is parsed on its next use.
     */
    public static void removeOnlineContentFromCache(String repositoryUrl, Long onlineRepositoryId) {
        OnlineLibraryManager.getInstance().removeOnlineContentFromCache(repositoryUrl, onlineRepositoryId, true);
    }
}

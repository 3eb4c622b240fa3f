/*
 * Base for an online repository that holds an item list, title, domain, thumbnail and the URL
 * extractor used for it. Contained items use it through their parent reference: the repository id
 * goes into item ids, and the thumbnail is the fallback for items without one. Subclasses map the
 * container to an OnlineRepository entity.
 */
package org.zensaria.library.online.metadata;

import java.util.ArrayList;
import java.util.List;

import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.local.metadata.ImageDescriptor;
import org.zensaria.library.online.AbstractUrlExtractor;
import org.zensaria.util.ObjectValidator;

/**
 * Online resource container
 */
public abstract class OnlineResourceContainer<T extends OnlineContainerItem<?>, E extends AbstractUrlExtractor>
        implements OnlineCachable {
    /**
     * Set only in the constructor and combined with each item's order to form item ids.
     */
    private Long onlineRepositoryId;
    private String title;
    private String domain;
    private ImageDescriptor thumbnail;
    /**
     * Starts empty; setItems swaps in the given list itself, and getItems returns that same list.
     */
    private List<T> items = new ArrayList<T>();
    private E usedExtractor;


    public OnlineResourceContainer(Long onlineRepositoryId) {
        this.onlineRepositoryId = onlineRepositoryId;
    }

    /**
     * Convert this object to OnlineRepository object
     *
     * @return OnlineRepository
     */
    public abstract OnlineRepository toOnlineRepository();

    /**
     * The repository name is set to the online repository name (which is optional), otherwise to the resource title
     * followed by the domain, if available, otherwise the resource title is used
     */
    public String getDisplayName(String repositoryName) {
        // An explicit repository name wins whenever ObjectValidator does not treat it as empty.
        if (ObjectValidator.isNotEmpty(repositoryName)) {
            return repositoryName;
        }
        if (ObjectValidator.isNotEmpty(getDomain())) {
            // E.g. title "News" and domain "media" give "News [media]"; a null title is formatted
            // as "null".
            return String.format("%s [%s]", getTitle(), getDomain());
        }
        return getTitle();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public Long getOnlineRepositoryId() {
        return onlineRepositoryId;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public ImageDescriptor getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageDescriptor thumbnail) {
        this.thumbnail = thumbnail;
    }

    public E getUsedExtractor() {
        return usedExtractor;
    }

    public void setUsedExtractor(E usedExtractor) {
        this.usedExtractor = usedExtractor;
    }

}

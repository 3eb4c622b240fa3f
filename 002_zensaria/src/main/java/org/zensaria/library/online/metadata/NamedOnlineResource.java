package org.zensaria.library.online.metadata;

/**
 * A named online resource used for mapping the item to the repository
 */
public class NamedOnlineResource<T> {
    private T onlineItem;
    private String repositoryName;

    /**
     * Pairs an item with the repository name it is mapped to, and both are stored exactly as
     * given.
     */
    public NamedOnlineResource(T onlineItem, String repositoryName) {
        this.onlineItem = onlineItem;
        this.repositoryName = repositoryName;
    }

    public T getOnlineItem() {
        return onlineItem;
    }


    public String getRepositoryName() {
        return repositoryName;
    }

}

/*
 * Gathers repository settings for the interface: shared folders, online repositories, and the
 * options for scanning, automatic updates and online feeds. Every field starts null, both lists
 * included, since none has an initializer. The boolean options are boxed and read through
 * is-prefixed getters that return Boolean, so a caller that unboxes an unset option gets a
 * NullPointerException.
 */
package org.zensaria.ui.representation;

import java.util.List;

import org.zensaria.library.online.PreferredQuality;

public class RepositoryRepresentation {
    private List<SharedFolder> sharedFolders;
    private Boolean searchHiddenFiles;
    private Boolean searchForUpdates;
    private Boolean automaticLibraryUpdate;
    /**
     * No unit or range is enforced here; the Integer is stored as given, null included.
     */
    private Integer automaticLibraryUpdateInterval;
    /**
     * Holds this package's OnlineRepository beans, not the library entity type with the same
     * simple name.
     */
    private List<OnlineRepository> onlineRepositories;
    /**
     * Like the interval fields, a boxed Integer with no bounds check, so zero or negative values
     * pass through.
     */
    private Integer maxNumberOfItemsForOnlineFeeds;
    private Integer onlineFeedExpiryInterval;
    /**
     * Typed by the library's online quality setting; null until set.
     */
    private PreferredQuality onlineContentPreferredQuality;

    public List<SharedFolder> getSharedFolders() {
        return sharedFolders;
    }

    /**
     * The parameter is named repositories, but it fills sharedFolders; online repositories have
     * their own setter.
     */
    public void setSharedFolders(List<SharedFolder> repositories) {
        this.sharedFolders = repositories;
    }

    public Boolean isSearchHiddenFiles() {
        return searchHiddenFiles;
    }

    public void setSearchHiddenFiles(Boolean searchHiddenFiles) {
        this.searchHiddenFiles = searchHiddenFiles;
    }

    public Boolean isAutomaticLibraryUpdate() {
        return automaticLibraryUpdate;
    }

    public void setAutomaticLibraryUpdate(Boolean automaticLibraryUpdate) {
        this.automaticLibraryUpdate = automaticLibraryUpdate;
    }

    public Integer getAutomaticLibraryUpdateInterval() {
        return automaticLibraryUpdateInterval;
    }

    public void setAutomaticLibraryUpdateInterval(Integer automaticLibraryUpdateInterval) {
        this.automaticLibraryUpdateInterval = automaticLibraryUpdateInterval;
    }

    public Boolean isSearchForUpdates() {
        return searchForUpdates;
    }

    public void setSearchForUpdates(Boolean searchForUpdates) {
        this.searchForUpdates = searchForUpdates;
    }

    public List<OnlineRepository> getOnlineRepositories() {
        return onlineRepositories;
    }

    public void setOnlineRepositories(List<OnlineRepository> onlineRepositories) {
        this.onlineRepositories = onlineRepositories;
    }

    public Integer getMaxNumberOfItemsForOnlineFeeds() {
        return maxNumberOfItemsForOnlineFeeds;
    }

    public void setMaxNumberOfItemsForOnlineFeeds(Integer maxNumberOfItemsForOnlineFeeds) {
        this.maxNumberOfItemsForOnlineFeeds = maxNumberOfItemsForOnlineFeeds;
    }

    public Integer getOnlineFeedExpiryInterval() {
        return onlineFeedExpiryInterval;
    }

    public void setOnlineFeedExpiryInterval(Integer onlineFeedExpiryInterval) {
        this.onlineFeedExpiryInterval = onlineFeedExpiryInterval;
    }

    public PreferredQuality getOnlineContentPreferredQuality() {
        return onlineContentPreferredQuality;
    }

    public void setOnlineContentPreferredQuality(PreferredQuality onlineContentPreferredQuality) {
        this.onlineContentPreferredQuality = onlineContentPreferredQuality;
    }

}

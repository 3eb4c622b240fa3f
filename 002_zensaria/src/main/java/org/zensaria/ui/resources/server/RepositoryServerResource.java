/*
 * Serves the repository settings screen. load builds one representation from the stored local
 * folders and online repositories, each with its access-group IDs, plus library and feed settings
 * read from Configuration. save works in a fixed order. Online repositories are validated and
 * stored first, so a bad URL throws ValidationException before any setting changes. Next the feed
 * updater is invoked and each non-null setting is written. Last, local folders are saved while
 * library updates are paused.
 */
package org.zensaria.ui.resources.server;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.config.Configuration;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.LibraryManager;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.online.OnlineLibraryManager;
import org.zensaria.library.online.service.OnlineRepositoryService;
import org.zensaria.library.service.AccessGroupService;
import org.zensaria.licensing.LicensingManager;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.restlet.ValidationException;
import org.zensaria.ui.representation.OnlineRepository;
import org.zensaria.ui.representation.RepositoryRepresentation;
import org.zensaria.ui.representation.SharedFolder;
import org.zensaria.ui.resources.RepositoryResource;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public class RepositoryServerResource extends AbstractServerResource implements RepositoryResource {

    /**
     * Repository lists are read fresh on each call, and every scalar setting comes straight from
     * Configuration, so the result reflects only stored state.
     */
    public RepositoryRepresentation load() {
        RepositoryRepresentation rep = new RepositoryRepresentation();

        initSharedFolders(rep);
        initOnlineRepositories(rep);

        rep.setSearchHiddenFiles(Configuration.isSearchHiddenFiles());
        rep.setAutomaticLibraryUpdate(Configuration.isAutomaticLibraryRefresh());
        rep.setAutomaticLibraryUpdateInterval(Configuration.getAutomaticLibraryRefreshInterval());
        rep.setSearchForUpdates(Configuration.isSearchUpdatedFiles());
        rep.setMaxNumberOfItemsForOnlineFeeds(Configuration.getMaxNumberOfItemsForOnlineFeeds());
        rep.setOnlineFeedExpiryInterval(Configuration.getOnlineFeedExpiryInterval());
        rep.setOnlineContentPreferredQuality(Configuration.getOnlineFeedPreferredQuality());
        return rep;
    }

    /**
     * A field left null in the request keeps its stored value, so a client can send only what it
     * changes. A null shared-folder or online list skips that save entirely.
     */
    public ResultRepresentation save(RepositoryRepresentation rep) {
        saveOnlineRepositories(rep);

        // This runs after the online repositories are stored, so the updater sees the new list. It
        // is invoked on every save, even when no online list was sent.
        OnlineLibraryManager.getInstance().invokeFeedUpdaterThread();
        if (rep.isSearchHiddenFiles() != null) {
            Configuration.setSearchHiddenFiles(rep.isSearchHiddenFiles());
        }
        if (rep.isSearchForUpdates() != null) {
            Configuration.setSearchUpdatedFiles(rep.isSearchForUpdates());
        }
        if (rep.isAutomaticLibraryUpdate() != null) {
            Configuration.setAutomaticLibraryRefresh(rep.isAutomaticLibraryUpdate());
        }
        // The interval is stored only when this request turns automatic update on and gives one. A
        // null or false flag, or a null interval (the tray toggle), leaves the stored interval unchanged.
        if (rep.isAutomaticLibraryUpdate() != null && rep.isAutomaticLibraryUpdate() && rep.getAutomaticLibraryUpdateInterval() != null) {
            Configuration.setAutomaticLibraryRefreshInterval(rep.getAutomaticLibraryUpdateInterval());
        }
        if (rep.getMaxNumberOfItemsForOnlineFeeds() != null) {
            Configuration.setMaxNumberOfItemsForOnlineFeeds(rep.getMaxNumberOfItemsForOnlineFeeds());
        }
        if (rep.getOnlineFeedExpiryInterval() != null) {
            Configuration.setOnlineFeedExpiryInterval(rep.getOnlineFeedExpiryInterval());
        }
        // The quality is written, and all feeds expired, only when the submitted value differs
        // from the stored one. Resubmitting the same quality does not force a full refresh.
        if (rep.getOnlineContentPreferredQuality() != null && rep.getOnlineContentPreferredQuality() != Configuration.getOnlineFeedPreferredQuality()) {
            Configuration.setOnlineFeedPreferredQuality(rep.getOnlineContentPreferredQuality());
            // force all feeds to be refreshed immediately to get items with new preferred quality
            OnlineLibraryManager.getInstance().expireAllFeeds();
        }

        // prevent library updates while the repositories are being saved
        LibraryManager.getInstance().pauseUpdates();
        // The finally block resumes updates even when saving throws, so a failed save cannot leave
        // the library paused.
        try {
            saveLocalRepositories(rep);
        } finally {
            LibraryManager.getInstance().resumeUpdates();
        }

        return responseOk();
    }

    /**
     * Builds one SharedFolder per stored repository, copying its path, file types, flags and ID,
     * plus the IDs of its linked access groups.
     */
    private void initSharedFolders(RepositoryRepresentation rep) {
        List<SharedFolder> repositories = new ArrayList<SharedFolder>();
        List<Repository> allRepositories = RepositoryService.getAllRepositories();
        for (Repository repository : allRepositories) {
            List<AccessGroup> accessGroups = AccessGroupService.getAccessGroupsForRepository(repository.getId());

            // LinkedHashSet drops duplicate group IDs but keeps the order the access-group lookup
            // returned them in.
            SharedFolder repoVO = new SharedFolder(repository.getFolder().getPath(), repository.getSupportedFileTypes(),
                    repository.isSupportsDescriptiveMetadata(), repository.isKeepScanningForUpdates(), new LinkedHashSet<Long>(
                            CollectionUtils.extractEntityIDs(accessGroups)));
            repoVO.setId(repository.getId());
            repositories.add(repoVO);
        }
        rep.setSharedFolders(repositories);
    }

    private void initOnlineRepositories(RepositoryRepresentation rep) {
        List<OnlineRepository> repositories = new ArrayList<OnlineRepository>();
        List<org.zensaria.library.entities.OnlineRepository> allRepositories = OnlineRepositoryService.getAllRepositories();

        for (org.zensaria.library.entities.OnlineRepository repository : allRepositories) {
            List<AccessGroup> accessGroups = AccessGroupService.getAccessGroupsForOnlineRepository(repository.getId());

            OnlineRepository repoVO = new OnlineRepository(repository.getRepoType(), repository.getRepositoryUrl(), repository.getFileType(),
                    (repository.getThumbnailUrl() != null ? repository.getThumbnailUrl().toString() : null), repository.getRepositoryName(), repository.isEnabled(),
                    new LinkedHashSet<Long>(CollectionUtils.extractEntityIDs(accessGroups)));
            repoVO.setId(repository.getId());
            repositories.add(repoVO);
        }
        rep.setOnlineRepositories(repositories);
    }

    /**
     * Rebuilds Repository entities from the submitted folders and hands the whole list to the
     * service in one call. The submitted ID ties each entry to its stored repository, and access
     * groups are normalised by fixAccessGroups.
     */
    private void saveLocalRepositories(RepositoryRepresentation rep) {
        if (rep.getSharedFolders() != null) {
            // save local repositories data
            List<Repository> reposToSave = new ArrayList<Repository>();
            for (SharedFolder repository : rep.getSharedFolders()) {
                Repository repoToSave = new Repository(new File(repository.getFolderPath()), repository.getSupportedFileTypes(),
                        repository.isDescriptiveMetadataSupported(), repository.isScanForUpdates());
                repoToSave.setId(repository.getId());
                repoToSave.setAccessGroupIds(fixAccessGroups(repository.getAccessGroupIds()));
                reposToSave.add(repoToSave);
                log.debug(String.format("Updating repository with values: %s", repoToSave.toString()));
            }

            // Content directory clients are notified only when the service reports modified media
            // items; notifying them means bumping the CDS update ID.
            boolean mediaItemsModified = RepositoryService.saveRepositories(reposToSave);
            if (mediaItemsModified) {
                log.debug("Library updated, notifying CDS");
                getCDS().incrementUpdateID();
            }
        }
    }

    /**
     * The no-limit group is always present, and in the pro version the submitted IDs are added; a
     * null set adds nothing. For example, submitted {3, 5} gives no-limit, 3 and 5 in pro, but
     * only no-limit otherwise. The HashSet collapses duplicates, and the returned order is
     * undefined.
     */
    public static List<Long> fixAccessGroups(Set<Long> submittedGroups) {
        // in case of free version, add no-limit group because that's the only option, otherwise add all groups
        Set<Long> fixedGroupIds = new HashSet<Long>();
        fixedGroupIds.add(AccessGroup.NO_LIMIT_ACCESS_GROUP_ID);
        if (LicensingManager.getInstance().isProVersion() && submittedGroups != null) {
            fixedGroupIds.addAll(submittedGroups);
        }
        return new ArrayList<Long>(fixedGroupIds);
    }

    /**
     * Every entry is converted and URL-checked before the service is called, so one invalid URL
     * throws and no online repository is saved.
     */
    private void saveOnlineRepositories(RepositoryRepresentation rep) {
        if (rep.getOnlineRepositories() != null) {
            // save online repositories data
            List<org.zensaria.library.entities.OnlineRepository> reposToSave = new ArrayList<org.zensaria.library.entities.OnlineRepository>();
            // An index loop supplies i + 1, each entry's 1-based position in the submitted list,
            // to the entity constructor.
            for (int i = 0; i < rep.getOnlineRepositories().size(); i++) {
                OnlineRepository repository = rep.getOnlineRepositories().get(i);
                String contentUrl = validateUrl(StringUtils.trim(repository.getContentUrl()), repository.getRepositoryType());
                org.zensaria.library.entities.OnlineRepository repoToSave = new org.zensaria.library.entities.OnlineRepository(
                        repository.getRepositoryType(), contentUrl, repository.getFileType(), repository.getRepositoryName(), i + 1);
                // Only live streams keep a thumbnail. It must pass the same http check as feeds,
                // and an empty one is skipped, not rejected.
                if (repository.getRepositoryType() == OnlineRepositoryType.LIVE_STREAM && ObjectValidator.isNotEmpty(repository.getThumbnailUrl())) {
                    repoToSave.setThumbnailUrl(validateFeedUrl(StringUtils.trim(repository.getThumbnailUrl())));
                }
                repoToSave.setId(repository.getId());
                repoToSave.setEnabled(repository.isEnabled());
                repoToSave.setAccessGroupIds(fixAccessGroups(repository.getAccessGroupIds()));
                reposToSave.add(repoToSave);
                log.debug(String.format("Updating repository with values: %s", repoToSave.toString()));
            }

            OnlineRepositoryService.saveRepositories(reposToSave);
        }
    }

    protected String validateUrl(String urlString, org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType type) {
        if (type == OnlineRepositoryType.FEED || type == OnlineRepositoryType.WEB_RESOURCE) {
            return validateFeedUrl(urlString).toString();
        } else {
            String urlToCheck = normalizeLiveStreamUrl(urlString);
            try {
                new URI(urlToCheck);
                return urlString;
            } catch (URISyntaxException e) {
                log.debug(String.format("Invalid URL: %s", urlString));
                throw new ValidationException(503, Collections.singletonList(urlString));
            }
        }
    }

    private String normalizeLiveStreamUrl(String url) {
        if (url.startsWith("rtmp") && url.indexOf(" ") > -1) {
            // strip any extra content after the first space
            url = url.substring(0, url.indexOf(" ")).trim();
            // the # symbol is not valid in an url and has to be URI encoded
            url = url.replace("#", "%23");
        } else {
            url = url.replaceAll(" ", "%20");
        }
        return url;
    }

    /**
     * Both failures throw ValidationException with the offending text. A parse error reports the
     * rewritten URL, and a failed http check reports the original.
     */
    private URL validateFeedUrl(String urlString) {
        String fixedUrl = fixFeedUrl(urlString);
        if (HttpUtils.isHttpUrl(fixedUrl)) {
            try {
                return new URL(fixedUrl);
            } catch (MalformedURLException e) {
                log.debug(String.format("Invalid URL: %s", fixedUrl));
                throw new ValidationException(503, Collections.singletonList(fixedUrl));
            }
        } else {
            log.debug(String.format("Invalid URL of a feed: %s", urlString));
            throw new ValidationException(503, Collections.singletonList(urlString));
        }
    }

    protected String fixFeedUrl(String url) {
        if (url != null) {
            // change the feed:// protocol to http://
            return url.replaceFirst("feed://", "http://");
        } else {
            return url;
        }
    }
}

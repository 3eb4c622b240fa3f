/*
 * Browses the online repositories of the file type as a tree with at most two levels. The top
 * level lists feeds, web resources and live streams; below a feed or web resource come the items
 * of its parsed resource, while live streams appear directly as items at the top. Parsed resources
 * come from OnlineLibraryManager, either from its cache or from a fresh parse, and parse failures
 * surface as CommandExecutionException. Top-level listing and counting both use getRepositories,
 * so a paging index refers to the same filtered list in both.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.entities.OnlineRepository.OnlineRepositoryType;
import org.zensaria.library.local.service.SearchService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.online.OnlineItemId;
import org.zensaria.library.online.OnlineItemService;
import org.zensaria.library.online.OnlineLibraryManager;
import org.zensaria.library.online.metadata.MissingPluginException;
import org.zensaria.library.online.metadata.OnlineContainerItem;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.library.online.metadata.OnlineResourceContainer;
import org.zensaria.library.online.metadata.OnlineResourceParseException;
import org.zensaria.library.online.metadata.SingleURLItem;
import org.zensaria.library.online.service.OnlineRepositoryService;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.ObjectValidator;

/**
 * Recursive command that lists the enabled online repositories of the command's file type: a live
 * stream as an item, a feed or web resource as a container of its items. The internal ids are
 * paths of RecursiveIdGenerator. Listed items are added to the online search index.
 */
public abstract class AbstractListOnlineObjectsByHierarchyCommand extends AbstractCommand<DirectoryObject> {

    /**
     * These are the repository kinds requested from the service; the LIVE_STREAM kind is the one
     * shown as an item.
     */
    private static final List<OnlineRepositoryType> REPOSITORY_TYPES = Arrays.asList(OnlineRepositoryType.FEED,
            OnlineRepositoryType.WEB_RESOURCE, OnlineRepositoryType.LIVE_STREAM);

    public AbstractListOnlineObjectsByHierarchyCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        Set<ObjectClassType> classes = new HashSet<ObjectClassType>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER));
        if (fileType == MediaFileType.AUDIO) {
            classes.addAll(Arrays.asList(ObjectClassType.AUDIO_ITEM, ObjectClassType.MUSIC_TRACK));
        } else if (fileType == MediaFileType.VIDEO) {
            classes.addAll(Arrays.asList(ObjectClassType.VIDEO_ITEM, ObjectClassType.MOVIE));
        } else {
            classes.addAll(Arrays.asList(ObjectClassType.IMAGE_ITEM, ObjectClassType.PHOTO));
        }
        return classes;
    }

    @Override
    protected List<DirectoryObject> retrieveList() throws CommandExecutionException {
        List<DirectoryObject> items = new ArrayList<DirectoryObject>();
        String internalId = getInternalObjectId();
        if (internalId == null) {
            // Paging is done in memory on the filtered list, because getRepositories drops kinds
            // that the object type excludes.
            for (OnlineRepository repository : CollectionUtils.getSubList(getRepositories(), startIndex, count)) {
                if (repository.getRepoType() == OnlineRepositoryType.LIVE_STREAM) {
                    // A live stream is a single URL, so it is listed as an item; it is parsed or
                    // taken from the cache, then registered for search with no parent resource.
                    SingleURLItem item = OnlineLibraryManager.getInstance().findSingleURLItemInCacheOrParse(repository);
                    SearchService.makeOnlineSearchable(item, null, repository);
                    // Unlike the items of a feed, the live-stream id is built with no parent
                    // object id and is then passed through generateRuntimeObjectId.
                    items.add(createItem(item.toMediaItem(), item.getDisplayTitle(repository.getRepositoryName()),
                            generateRuntimeObjectId(RecursiveIdGenerator.generateItemObjectId(item.getId(), null)),
                            getDisplayedContainerId(objectId)));
                } else {
                    items.add(createContainer(getRepositoryTitle(repository), RecursiveIdGenerator.generateRepositoryObjectId(
                            repository.getId(), objectId, idPrefix), getDisplayedContainerId(objectId), null));
                }
            }
        } else {
            // Any non-null internal id is resolved to its repository; the items of a feed are
            // listed only one level deep.
            OnlineRepository repository = OnlineRepositoryService.getRepository(RecursiveIdGenerator.getRepositoryId(internalId));
            if (repository == null) {
                // An unknown repository id gives an empty list.
                return items;
            }
            // May parse the remote resource; findResource turns failures into
            // CommandExecutionException.
            OnlineResourceContainer<?, ?> resource = findResource(repository);
            // Search entries of a repository are dropped whenever it is parsed again, so they are
            // made anew from what is listed.
            for (OnlineContainerItem<?> item : resource.getItems()) {
                // Every item of the resource is registered, not just the requested page.
                SearchService.makeOnlineSearchable(item, resource, repository);
            }
            // Below a repository there are only items, so a container-only request still runs the
            // parse and search registration above but returns nothing.
            if (objectType.supportsItems()) {
                for (OnlineContainerItem<?> item : CollectionUtils.getSubList(resource.getItems(), startIndex, count)) {
                    // Items below a repository keep their plain title and use objectId as their
                    // parent.
                    items.add(createItem(item.toMediaItem(), item.getTitle(), RecursiveIdGenerator.generateItemObjectId(item.getId(),
                            objectId), objectId));
                }
            }
        }
        return items;
    }

    @Override
    protected DirectoryObject retrieveSingleItem() throws CommandExecutionException {
        String internalId = getInternalObjectId();
        // An item id is checked first; otherwise the internal id names a repository.
        Long itemId = RecursiveIdGenerator.getItemId(internalId);
        if (itemId != null) {
            OnlineItem item = OnlineItemService.findOnlineItemById(itemId);
            if (item == null) {
                return null;
            }
            String parentId = RecursiveIdGenerator.getRecursiveParentId(objectId);
            // With no recursive parent, the repository is found through the repository id encoded
            // in the item id. The title is then built from the repository name and the parent
            // comes from the definition, as for top-level entries.
            if (parentId == null) {
                OnlineRepository repository = OnlineRepositoryService.getRepository(OnlineItemId.parse(itemId).getRepositoryId());
                return createItem(item.toMediaItem(), item.getDisplayTitle(repository.getRepositoryName()), objectId, Definition.instance()
                        .getParentNodeId(objectId, disablePresentationSettings));
            }
            return createItem(item.toMediaItem(), item.getTitle(), objectId, parentId);
        }
        // Without an item id, the internal id names a repository, which is shown as a container
        // with the same title rule as in the listing.
        OnlineRepository repository = OnlineRepositoryService.getRepository(RecursiveIdGenerator.getRepositoryId(internalId));
        if (repository == null) {
            return null;
        }
        return createContainer(getRepositoryTitle(repository), objectId, Definition.instance().getParentNodeId(objectId,
                disablePresentationSettings), null);
    }

    @Override
    public int retrieveItemCount() throws CommandExecutionException {
        String internalId = getInternalObjectId();
        if (internalId == null) {
            // Matches the top-level paging, which pages the same filtered list.
            return getRepositories().size();
        }
        // Below a repository there are only items, so a container-only request counts nothing and
        // parses nothing.
        if (!objectType.supportsItems()) {
            return 0;
        }
        OnlineRepository repository = OnlineRepositoryService.getRepository(RecursiveIdGenerator.getRepositoryId(internalId));
        if (repository == null) {
            return 0;
        }
        // Counts every item of the resource, which may require parsing it.
        return findResource(repository).getItems().size();
    }

    /**
     * The repositories shown for the object type: live streams are items, the others containers.
     */
    private List<OnlineRepository> getRepositories() {
        List<OnlineRepository> repositories = new ArrayList<OnlineRepository>();
        for (OnlineRepository repository : OnlineRepositoryService.getListOfRepositories(REPOSITORY_TYPES, fileType, accessGroup, true)) {
            // Live streams are kept only when items are requested, and the other kinds only when
            // containers are; when both are requested, every repository passes.
            if (repository.getRepoType() == OnlineRepositoryType.LIVE_STREAM ? objectType.supportsItems() : objectType.supportsContainers()) {
                repositories.add(repository);
            }
        }
        return repositories;
    }

    /**
     * The repository name is optional; without it the repository URL is the title.
     */
    private String getRepositoryTitle(OnlineRepository repository) {
        return ObjectValidator.isNotEmpty(repository.getRepositoryName()) ? repository.getRepositoryName() : repository.getRepositoryUrl();
    }

    private OnlineResourceContainer<?, ?> findResource(OnlineRepository repository) throws CommandExecutionException {
        try {
            // A cached resource is reused; otherwise the repository is parsed.
            OnlineResourceContainer<?, ?> resource = OnlineLibraryManager.getInstance().findResourceInCacheOrParse(repository);
            if (resource == null) {
                // A null result is reported as an invalid repository URL.
                throw new CommandExecutionException(String.format("Invalid URL of online repository %s", repository.getRepositoryUrl()));
            }
            return resource;
        } catch (OnlineResourceParseException e) {
            // Both checked exceptions are wrapped with the URL, the message and the cause, so
            // callers handle a single exception type.
            throw new CommandExecutionException(String.format("Cannot parse online repository %s: %s", repository.getRepositoryUrl(), e
                    .getMessage()), e);
        } catch (MissingPluginException e) {
            throw new CommandExecutionException(String.format("No plugin found for online repository %s: %s", repository
                    .getRepositoryUrl(), e.getMessage()), e);
        }
    }
}

/*
 * Browses local repositories as a tree: the repositories of the file type at the top, and below
 * each its folders and then its media files. RecursiveIdGenerator builds and splits the ids, so
 * each child id extends the parent's object id, and the kind of node (repository, folder or item)
 * is read back from the internal id. retrieveList, retrieveItemCount and retrieveSingleItem all
 * branch on that id in the same way. getFolderId maps a repository to its virtual root folder, so
 * repository nodes and folder nodes are listed by the same code.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Folder;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.local.service.AudioService;
import org.zensaria.library.local.service.CoverImageService;
import org.zensaria.library.local.service.FolderService;
import org.zensaria.library.local.service.ImageService;
import org.zensaria.library.local.service.RepositoryService;
import org.zensaria.library.local.service.VideoService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.DirectoryObject;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;
import org.zensaria.upnp.service.contentdirectory.definition.Definition;

/**
 * Recursive command that lists the repositories of the command's file type, then their folders
 * and media files as they are on disk. The internal ids are paths of RecursiveIdGenerator; a
 * repository stands for its root folder. The object id may be the action's parent, whose last
 * segment has no internal id, or one of the command's own ids (counts come without the idPrefix).
 */
public abstract class AbstractListObjectsByFSHierarchyCommand extends AbstractCommand<DirectoryObject> {

    public AbstractListObjectsByFSHierarchyCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // Container classes are always allowed. The item classes follow the file type, and any
        // type other than audio or video gets the image classes.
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

    /**
     * A folder lists its sub-folders first and then its media files, paged as one list.
     */
    @Override
    protected List<DirectoryObject> retrieveList() {
        List<DirectoryObject> items = new ArrayList<DirectoryObject>();
        String internalId = getInternalObjectId();
        // A null internal id means the request targets the parent node itself, so the repositories
        // form the listing.
        if (internalId == null) {
            // Repositories are containers only, so a request for items alone gets an empty list at
            // this level.
            if (objectType.supportsContainers()) {
                for (Repository repository : RepositoryService.getListOfRepositories(fileType, accessGroup, startIndex, count)) {
                    // Only the repository level passes idPrefix to the id generator; folder and
                    // item ids just extend objectId.
                    items.add(createContainer(repository.getRepositoryName(), RecursiveIdGenerator.generateRepositoryObjectId(
                            repository.getId(), objectId, idPrefix), getDisplayedContainerId(objectId), CoverImageService
                            .getRepositoryCoverArt(repository.getId(), fileType)));
                }
            }
        } else {
            Long repositoryId = RecursiveIdGenerator.getRepositoryId(internalId);
            Long folderId = getFolderId(internalId, repositoryId);
            // Stays 0 when containers are not requested, so the item offset below then equals
            // startIndex.
            int numberOfFolders = 0;
            if (objectType.supportsContainers()) {
                // The sub-folders are counted before the listing so that the item window can be
                // shifted past them.
                numberOfFolders = FolderService.getNumberOfSubfolders(folderId, repositoryId, accessGroup);
                for (Folder folder : FolderService.getListOfSubFolders(folderId, repositoryId, accessGroup, startIndex, count)) {
                    // A folder child uses objectId itself as its parent id; its cover art is
                    // chosen for the file type.
                    items.add(createContainer(folder.getName(), RecursiveIdGenerator.generateFolderObjectId(folder.getId(), objectId), objectId,
                            CoverImageService.getFolderCoverArt(folder.getId(), fileType)));
                }
            }
            // Items fill only what the folder page left of count. Example: with 3 sub-folders,
            // startIndex 2 and count 5, one folder is listed, then items are read from offset
            // max(0, 2-3)=0 with count 4. With startIndex 5 no folder is listed and the items
            // start at offset 2.
            if (objectType.supportsItems() && items.size() < count) {
                for (MediaItem mediaItem : retrieveMediaItems(folderId, Math.max(0, startIndex - numberOfFolders), count - items.size())) {
                    // Items are titled by file name rather than by a metadata title.
                    items.add(createItem(mediaItem, mediaItem.getFileName(), RecursiveIdGenerator.generateItemObjectId(mediaItem.getId(),
                            objectId), objectId));
                }
            }
        }
        return items;
    }

    @Override
    protected DirectoryObject retrieveSingleItem() {
        String internalId = getInternalObjectId();
        // The parent is taken from the path of the object id; item and folder nodes use it, while
        // a repository takes its parent from the definition.
        String parentId = RecursiveIdGenerator.getRecursiveParentId(objectId);
        // The most specific segment is tested first: an item id, then a folder id; otherwise the
        // id is taken as a repository.
        Long itemId = RecursiveIdGenerator.getItemId(internalId);
        if (itemId != null) {
            MediaItem mediaItem = retrieveMediaItem(itemId);
            // The item is read through the service for the file type; a missing item yields null.
            return mediaItem != null ? createItem(mediaItem, mediaItem.getFileName(), objectId, parentId) : null;
        }
        Long folderId = RecursiveIdGenerator.getFolderId(internalId);
        if (folderId != null) {
            Folder folder = FolderService.getFolder(folderId);
            return folder != null ? createContainer(folder.getName(), objectId, parentId, CoverImageService.getFolderCoverArt(folderId,
                    fileType)) : null;
        }
        Repository repository = RepositoryService.getRepository(RecursiveIdGenerator.getRepositoryId(internalId));
        return repository != null ? createContainer(repository.getRepositoryName(), objectId, Definition.instance().getParentNodeId(
                objectId, disablePresentationSettings), CoverImageService.getRepositoryCoverArt(repository.getId(), fileType)) : null;
    }

    @Override
    public int retrieveItemCount() {
        String internalId = getInternalObjectId();
        if (internalId == null) {
            // Mirrors retrieveList: when only items are requested, the top level has nothing to
            // count.
            return objectType.supportsContainers() ? RepositoryService.getNumberOfRepositories(fileType, accessGroup) : 0;
        }
        Long repositoryId = RecursiveIdGenerator.getRepositoryId(internalId);
        // For a folder or repository, the service counts sub-folders and media items together,
        // filtered by the object type, which matches the combined paging of retrieveList.
        return FolderService.getNumberOfFoldersAndMediaItems(fileType, objectType, accessGroup, getFolderId(internalId, repositoryId),
                repositoryId);
    }

    /**
     * The folder of the path, or the root folder of the repository for a repository.
     */
    private Long getFolderId(String internalId, Long repositoryId) {
        Long folderId = RecursiveIdGenerator.getFolderId(internalId);
        // A repository path has no folder segment, so the id of the repository's virtual root
        // folder is fetched instead.
        return folderId != null ? folderId : FolderService.retrieveVirtualFolderId(repositoryId);
    }

    private List<? extends MediaItem> retrieveMediaItems(Long folderId, int startIndex, int count) {
        // Audio and video have their own services; every other file type is read as images.
        // retrieveMediaItem below branches the same way.
        if (fileType == MediaFileType.AUDIO) {
            return AudioService.getListOfSongsForFolder(folderId, accessGroup, startIndex, count);
        } else if (fileType == MediaFileType.VIDEO) {
            return VideoService.getListOfVideosForFolder(folderId, accessGroup, startIndex, count);
        }
        return ImageService.getListOfImagesForFolder(folderId, accessGroup, startIndex, count);
    }

    private MediaItem retrieveMediaItem(Long itemId) {
        if (fileType == MediaFileType.AUDIO) {
            return AudioService.getSong(itemId);
        } else if (fileType == MediaFileType.VIDEO) {
            return VideoService.getVideo(itemId);
        }
        return ImageService.getImage(itemId);
    }
}

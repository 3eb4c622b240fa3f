/*
 * Fills the entity-container template with folders. The page of folders and the total count both
 * come from FolderService, filtered by the command's file type and access group, and a single
 * folder is looked up by its id. Each container is titled by the folder name and carries the
 * folder's cover art for the file type.
 */
package org.zensaria.upnp.service.contentdirectory.command;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Folder;
import org.zensaria.library.local.service.CoverImageService;
import org.zensaria.library.local.service.FolderService;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.profile.Profile;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.upnp.service.contentdirectory.SearchCriteria;
import org.zensaria.upnp.service.contentdirectory.classes.ObjectClassType;

/**
 * Lists, in one flat list by name, the folders that hold media of the command's file type.
 */
public abstract class AbstractListFlatFoldersByNameCommand extends AbstractEntityContainerCommand<Folder> {

    public AbstractListFlatFoldersByNameCommand(String objectId, ObjectType objectType, SearchCriteria searchCriteria,
            ObjectClassType containerClassType, ObjectClassType itemClassType, Profile rendererProfile, AccessGroup accessGroup,
            MediaFileType fileType, String idPrefix, int startIndex, int count, boolean disablePresentationSettings) {
        super(objectId, objectType, searchCriteria, containerClassType, itemClassType, rendererProfile, accessGroup, fileType, idPrefix,
                startIndex, count, disablePresentationSettings);
    }

    @Override
    protected Set<ObjectClassType> getSupportedClasses() {
        // Folder containers may be announced as plain containers or as storage folders.
        return new HashSet<ObjectClassType>(Arrays.asList(ObjectClassType.CONTAINER, ObjectClassType.STORAGE_FOLDER));
    }

    @Override
    protected List<Folder> retrieveEntityList() {
        // startIndex and count are passed through, so the service pages the result;
        // retrieveItemCount gives the total for the same filter.
        return FolderService.getListOfFoldersWithMedia(fileType, accessGroup, startIndex, count);
    }

    @Override
    protected Folder retrieveSingleEntity(Long entityId) {
        // The folder is looked up by id only; the file type and access group play no part here.
        return FolderService.getFolder(entityId);
    }

    @Override
    public int retrieveItemCount() {
        // Counts with the same file type and access group as retrieveEntityList, so the total
        // matches the pages.
        return FolderService.getNumberOfFoldersWithMedia(fileType, accessGroup);
    }

    @Override
    protected String getContainerTitle(Folder folder) {
        return folder.getName();
    }

    @Override
    protected Long getContainerThumbnailId(Folder folder) {
        // The cover art depends on the file type as well as on the folder id.
        return CoverImageService.getFolderCoverArt(folder.getId(), fileType);
    }
}

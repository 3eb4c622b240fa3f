/*
 * Maps media file paths to folder rows per repository, serves paged folder listings, and removes
 * folders once they hold nothing. Folders returned by getFolder and the list methods pass through
 * normalizeFolderName. That method replaces the "<virtual>" name of a repository root with the
 * repository folder's name. Removal starts at one folder and walks up through its parents.
 */
package org.zensaria.library.service;

import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.Folder;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderService implements Service {

    private static final Logger log = LoggerFactory.getLogger(FolderService.class);

    /**
     * A root folder comes back named after its repository instead of "<virtual>".
     */
    public static Folder getFolder(Long folderId) {
        Folder folder = DAOFactory.getFolderDAO().read(folderId);
        normalizeFolderName(folder);
        return folder;
    }

    /**
     * The folder is keyed by the file's directory relative to the repository folder plus the
     * repository id. The DAO call either finds that folder or creates it, so tracks in the same
     * directory share one folder id.
     */
    public static Long createOrReadFolder(Repository repository, String relativeFilePath) {
        Long folderId = DAOFactory.getFolderDAO().getOrCreateFolder(
                FileUtils.getRelativeDirectory(repository.getFolder(), relativeFilePath), repository.getId());
        return folderId;
    }

    /**
     * The folder is read before any delete so that its parent id is still known. The recursion
     * moves on to the parent even when this folder is kept, and it stops when a parent id is null.
     * Example: removing the last track in a/b/c deletes c, then deletes b if c was its only
     * content, then checks a the same way.
     */
    public static void removeFolderAndItsParents(Long folderId) {
        if (folderId != null) {
            Folder folder = DAOFactory.getFolderDAO().read(folderId);
            if (DAOFactory.getFolderDAO().getNumberOfMediaItems(folderId) == 0
                    && DAOFactory.getFolderDAO().getNumberOfSubFolders(folderId, folder.getRepositoryId()) == 0)
                DAOFactory.getFolderDAO().delete(folderId);
            removeFolderAndItsParents(folder.getParentFolderId());
        }
    }

    /**
     * Each listed folder is normalized, so root folders appear under their repository's name.
     */
    public static List<Folder> getListOfFoldersWithMedia(MediaFileType mediaType, int startingIndex, int requestedCount) {
        List<Folder> folders = DAOFactory.getFolderDAO().retrieveFoldersWithMedia(mediaType, startingIndex,
                requestedCount);
        for (Folder folder : folders) {
            normalizeFolderName(folder);
        }
        return folders;
    }

    public static int getNumberOfFoldersWithMedia(MediaFileType mediaType) {
        return DAOFactory.getFolderDAO().getFoldersWithMediaCount(mediaType);
    }

    /**
     * Retrieve number of sub-folders and items within a folder that conform to given media type
     */
    public static int getNumberOfFoldersAndMediaItems(MediaFileType fileType, Long folderId, Long repositoryId) {
        return DAOFactory.getFolderDAO().getNumberOfFoldersAndMediaItems(fileType, folderId, repositoryId);
    }

    public static List<Folder> getListOfSubFolders(Long folderId, Long repositoryId, int startingIndex,
            int requestedCount) {
        List<Folder> folders = DAOFactory.getFolderDAO().retrieveSubFolders(folderId, repositoryId, startingIndex,
                requestedCount);
        for (Folder folder : folders) {
            normalizeFolderName(folder);
        }
        return folders;
    }

    public static int getNumberOfSubfolders(Long folderId, Long repositoryId) {
        return DAOFactory.getFolderDAO().getNumberOfSubFolders(folderId, repositoryId);
    }

    public static Long retrieveVirtualFolderId(Long repositoryId) {
        return DAOFactory.getFolderDAO().retrieveVirtualFolderId(repositoryId);
    }

    // folders with name "<virtual>" represent a root folder and will be named as the repository
    private static void normalizeFolderName(Folder folder) {
        // Falls back to the path when the repository folder's name is empty, so a root folder
        // never shows a blank name.
        if (folder.getName().equals("<virtual>")) {
            Repository repository = RepositoryService.getRepository(folder.getRepositoryId());
            folder.setName(ObjectValidator.isNotEmpty(repository.getFolder().getName()) ? repository.getFolder()
                    .getName() : repository.getFolder().getPath());
        }
    }
}

/*
 * Wraps the folder DAO with static calls used by the other library services. getFolder,
 * getListOfFoldersWithMedia and getListOfSubFolders pass each returned folder through
 * normalizeFolderName, so a folder named "<virtual>" is shown under its repository folder's name;
 * other lookups and counts return DAO results unchanged. createOrReadFolder and getFolderHierarchy
 * both return a Tupple whose first value is a folder id and whose second is a list of id/string
 * pairs. removeFolderAndItsParents deletes empty folders, walking up through parents and telling
 * the search indexer about each deletion.
 */
package org.zensaria.library.local.service;

import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Folder;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.search.SearchIndexer;
import org.zensaria.library.service.Service;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.Tupple;

public class FolderService implements Service {

	/**
	 * Returns null when no folder has this id; only a folder that was found is renamed, and the
	 * rename changes the entity the DAO returned.
	 */
	public static Folder getFolder(Long folderId) {
		Folder folder = DAOFactory.getFolderDAO().read(folderId);
		if (folder != null) {
			normalizeFolderName(folder);
		}
		return folder;
	}

	/**
	 * Reduces the file path to its directory relative to the repository folder before the DAO gets
	 * or creates that folder; ImageService stores the first tuple value as the image's folder id.
	 */
	public static Tupple<Long, List<Tupple<Long, String>>> createOrReadFolder(Repository repository, String relativeFilePath) {
		return DAOFactory.getFolderDAO().getOrCreateFolder(FileUtils.getRelativeDirectory(repository.getFolder(), relativeFilePath),
			repository.getId());
	}

	/**
	 * Recursion ends on a null id, a missing folder, or a folder that still holds media items or
	 * subfolders of any access group; for example, removing the last image in b of a/b deletes b,
	 * then a is deleted only if it too is left empty.
	 */
	public static void removeFolderAndItsParents(Long folderId, SearchIndexer indexer) {
		if (folderId != null) {
			Folder folder = DAOFactory.getFolderDAO().read(folderId);
			if (folder != null
				&& DAOFactory.getFolderDAO().getNumberOfMediaItems(folderId) == 0
				&& DAOFactory.getFolderDAO().getNumberOfSubFolders(folderId, folder.getRepositoryId(), AccessGroup.ANY) == 0) {
				// The folder is deleted before the parent is checked, so the parent's subfolder
				// count no longer includes it.
				DAOFactory.getFolderDAO().delete(folderId);

				indexer.metadataRemoved(SearchIndexer.SearchCategory.FOLDERS, folderId);

				removeFolderAndItsParents(folder.getParentFolderId(), indexer);
			}
		}
	}

	/**
	 * Returns one page of folders, with any "<virtual>" folder renamed before it is returned.
	 */
	public static List<Folder> getListOfFoldersWithMedia(MediaFileType mediaType, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		List<Folder> folders = DAOFactory.getFolderDAO().retrieveFoldersWithMedia(mediaType, accessGroup, startingIndex, requestedCount);
		for (Folder folder : folders) {
			normalizeFolderName(folder);
		}
		return folders;
	}

	public static List<Folder> getFoldersInRepository(Long repositoryId) {
		return DAOFactory.getFolderDAO().getFoldersInRepository(repositoryId);
	}

	public static int getNumberOfFoldersWithMedia(MediaFileType mediaType, AccessGroup accessGroup) {
		return DAOFactory.getFolderDAO().getFoldersWithMediaCount(mediaType, accessGroup);
	}

	public static int getNumberOfFoldersAndMediaItems(MediaFileType fileType, ObjectType objectType, AccessGroup accessGroup, Long folderId,
			Long repositoryId) {
		return DAOFactory.getFolderDAO().getNumberOfFoldersAndMediaItems(fileType, objectType, accessGroup, folderId, repositoryId);
	}

	/**
	 * Same paging and renaming as getListOfFoldersWithMedia, limited to the children of one
	 * folder; getNumberOfSubfolders gives the matching total.
	 */
	public static List<Folder> getListOfSubFolders(Long folderId, Long repositoryId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
		List<Folder> folders = DAOFactory.getFolderDAO().retrieveSubFolders(folderId, repositoryId, accessGroup, startingIndex, requestedCount);
		for (Folder folder : folders) {
			normalizeFolderName(folder);
		}
		return folders;
	}

	public static int getNumberOfSubfolders(Long folderId, Long repositoryId, AccessGroup accessGroup) {
		return DAOFactory.getFolderDAO().getNumberOfSubFolders(folderId, repositoryId, accessGroup);
	}

	public static Long retrieveVirtualFolderId(Long repositoryId) {
		return DAOFactory.getFolderDAO().retrieveVirtualFolderId(repositoryId);
	}

	public static Tupple<Long, List<Tupple<Long, String>>> getFolderHierarchy(Long folderId) {
		return DAOFactory.getFolderDAO().getFolderHierarchy(folderId);
	}

	/**
	 * Replaces the name of a <virtual> folder with the name (or, if empty, the path) of its repository folder
	 * 
	 * @param folder
	 */
	private static void normalizeFolderName(Folder folder) {
		// equals is called on the folder's own name, so the name must be non-null; a repository
		// folder with an empty name falls back to its path.
		if (folder.getName().equals("<virtual>")) {
			Repository repository = RepositoryService.getRepository(folder.getRepositoryId());
			folder.setName(ObjectValidator.isNotEmpty(repository.getFolder().getName()) ? repository.getFolder().getName() : repository.getFolder()
				.getPath());
		}
	}

}

/*
 * Declares folder persistence on top of GenericDAO's CRUD. It covers finding or creating the
 * folder row for a File in a repository and counting or listing folders, subfolders and media
 * items filtered by AccessGroup and media type. It also covers finding the virtual folder of a
 * repository.
 */
package org.zensaria.library.dao;

import java.io.File;
import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Folder;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.util.Tupple;

public abstract interface FolderDAO extends GenericDAO<Folder>
{
  /**
   * This is the same name that CoverImageDAOImpl.getCoverImageForRepository matches against
   * folder.name as a literal string.
   */
  public static final String VIRTUAL_FOLDER_NAME = "<virtual>";

  public abstract Tupple<Long, List<Tupple<Long, String>>> getOrCreateFolder(File folder, Long repositoryId);

  public abstract int getNumberOfMediaItems(Long folderId);

  public abstract int getNumberOfSubFolders(Long folderId, Long repositoryId, AccessGroup accessGroup);

  public abstract int getNumberOfFoldersAndMediaItems(MediaFileType fileType, ObjectType objectType, AccessGroup accessGroup, Long folderId, Long repositoryId);

  public abstract List<Folder> retrieveFoldersWithMedia(MediaFileType fileType, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int getFoldersWithMediaCount(MediaFileType fileType, AccessGroup accessGroup);

  public abstract List<Folder> retrieveSubFolders(Long folderId, Long repositoryId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract Long retrieveVirtualFolderId(Long repositoryId);

  public abstract Tupple<Long, List<Tupple<Long, String>>> getFolderHierarchy(Long folderId);

  public abstract List<Folder> getFoldersInRepository(Long repositoryId);
}

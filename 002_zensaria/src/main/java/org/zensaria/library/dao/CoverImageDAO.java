/*
 * Extends the generic cover-image DAO with lookups keyed by music album, person, folder or
 * repository, each returning a Long; the folder and repository lookups also take a media file
 * type.
 */
package org.zensaria.library.dao;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.metadata.MediaFileType;

public interface CoverImageDAO extends GenericDAO<CoverImage> {

	Long getCoverImageForMusicAlbum(Long musicAlbumId);

	Long getCoverImageForFolder(Long folderId, MediaFileType mediaFileType);

	Long getCoverImageForPerson(Long personId);

	Long getCoverImageForRepository(Long repositoryId, MediaFileType mediaFileType);
}

/*
 * Manages genre records through the genre DAO: lookup by id, paged listing and counting per media
 * file type, find-or-create by name, and deletion of a genre only once no media item refers to it.
 */
package org.zensaria.library.local.service;

import java.util.List;

import org.zensaria.config.Configuration;
import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.Genre;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.library.service.Service;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenreService implements Service {
	private static final Logger log = LoggerFactory.getLogger(GenreService.class);

	/**
	 * A null id is ignored, and a genre still used by any media item is kept.
	 */
	public static void removeGenre(Long genreId) {
		if (genreId != null) {
			int numberOfItems = DAOFactory.getGenreDAO().getNumberOfMediaItems(genreId);
			if (numberOfItems == 0) {
				DAOFactory.getGenreDAO().delete(genreId);
			}
		}
	}

	public static Genre getGenre(Long genreId) {
		if (genreId != null) {
			return DAOFactory.getGenreDAO().read(genreId);
		}
		return null;
	}

	public static List<Genre> getListOfGenres(MediaFileType fileType, int startingIndex, int requestedCount) {
		// The list and its count both read the same series filter flag from Configuration, so a
		// page and the total agree.
		return DAOFactory.getGenreDAO().retrieveGenres(fileType, startingIndex, requestedCount, Configuration.isBrowseFilterOutSeries());
	}

	public static int getNumberOfGenres(MediaFileType fileType) {
		return DAOFactory.getGenreDAO().getGenreCount(fileType, Configuration.isBrowseFilterOutSeries());
	}

	/**
	 * Returns the existing genre's id or the id the DAO assigns on create; a null or empty name
	 * gives null and no record.
	 */
	public static Long findOrCreateGenre(String genreName) {
		if (ObjectValidator.isNotEmpty(genreName)) {
			Genre genre = DAOFactory.getGenreDAO().findGenreByName(genreName);
			if (genre == null) {
				log.debug(String.format("Genre %s not found, creating a new one", genreName));
				genre = new Genre(genreName);
				return DAOFactory.getGenreDAO().create(genre);
			} else {
				log.debug(String.format("Genre %s found", genreName));
				return genre.getId();
			}
		}
		return null;
	}

}

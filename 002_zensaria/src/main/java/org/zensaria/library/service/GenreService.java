/*
 * Looks up, creates, lists and deletes genres by name and id. findOrCreateGenre keeps one row per
 * genre name, so tracks tagged with the same genre share it. removeGenre deletes a genre only once
 * no media item uses it, so callers must drop their reference first.
 */
package org.zensaria.library.service;

import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.Genre;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenreService implements Service {

    private static final Logger log = LoggerFactory.getLogger(GenreService.class);

    /**
     * Remove the genre from the database only if it is not used by any other media
     * 
     * @param genreId
     *            genre id
     */
    public static void removeGenre(Long genreId) {
        // A null id means the track had no genre, so there is nothing to count or delete.
        if (genreId != null) {
            int numberOfItems = DAOFactory.getGenreDAO().getNumberOfMediaItems(genreId);
            if (numberOfItems == 0)
                DAOFactory.getGenreDAO().delete(genreId);
        }
    }

    /**
     * Returns null for a null id without calling the DAO.
     */
    public static Genre getGenre(Long genreId) {
        if (genreId != null) {
            return DAOFactory.getGenreDAO().read(genreId);
        } else
            return null;
    }

    public static List<Genre> getListOfGenres(MediaFileType fileType, int startingIndex, int requestedCount) {
        return DAOFactory.getGenreDAO().retrieveGenres(fileType, startingIndex, requestedCount);
    }

    public static int getNumberOfGenres(MediaFileType fileType) {
        return DAOFactory.getGenreDAO().getGenreCount(fileType);
    }

    /**
     * Returns null for an empty name, so the caller stores no genre. Otherwise a lookup by name
     * decides between reusing the existing id and creating a new row; for example, two tracks
     * tagged "Jazz" get the same genre id.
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
        } else
            return null;
    }

}

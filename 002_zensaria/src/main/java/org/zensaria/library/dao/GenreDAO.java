package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.Genre;
import org.zensaria.library.metadata.MediaFileType;

/**
 * Genres shared by media items. retrieveGenres pages with startingIndex and requestedCount, and
 * getGenreCount gives the total for the same file type and series filter.
 */
public abstract interface GenreDAO extends GenericDAO<Genre>
{
  public abstract Genre findGenreByName(String name);

  public abstract int getNumberOfMediaItems(Long genreId);

  public abstract List<Genre> retrieveGenres(MediaFileType fileType, int startingIndex, int requestedCount, boolean filterOutSeries);

  public abstract int getGenreCount(MediaFileType fileType, boolean filterOutSeries);
}

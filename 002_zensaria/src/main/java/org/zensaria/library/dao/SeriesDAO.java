/*
 * Declares series lookups beyond the generic DAO contract: find by name, episode count, a paged
 * series list with its total, and paged season numbers for one series, filtered by access group,
 * with their count.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.db.dao.GenericDAO;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Series;

public abstract interface SeriesDAO extends GenericDAO<Series>
{
  public abstract Series findSeriesByName(String name);

  public abstract int getNumberOfEpisodes(Long seriesId);

  public abstract List<Series> retrieveSeries(int startingIndex, int requestedCount);

  public abstract int getSeriesCount();

  public abstract List<Integer> retrieveSeasonsForSeries(Long seriesId, AccessGroup accessGroup, int startingIndex, int requestedCount);

  public abstract int getSeasonsForSeriesCount(Long seriesId, AccessGroup accessGroup);
}

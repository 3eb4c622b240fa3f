/*
 * Maps series rows to Series objects over JDBC, and answers episode and season questions by
 * querying the media_item rows that reference a series. Most methods take a connection from
 * DatabaseManager and release it in finally, while delete passes its statement to a JdbcExecutor
 * subclass. Titles are stored through trimToMaxLength with a limit of 512, together with a sort
 * title from the inherited createSortName, and findSeriesByName applies the same limit before its
 * case-insensitive match. Each paged query and its count share one filter, and the paging and
 * access-group SQL come from inherited helpers. SQLExceptions become PersistenceException.
 */
package org.zensaria.library.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.JdbcExecutor;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Series;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SeriesDAOImpl extends AbstractSortableItemDao
  implements SeriesDAO
{
  private static final Logger log = LoggerFactory.getLogger(SeriesDAOImpl.class);

  public long create(Series newInstance)
    throws InvalidArgumentException
  {
    // A null Series or a title that ObjectValidator.isEmpty reports as empty is rejected.
    if ((newInstance == null) || (ObjectValidator.isEmpty(newInstance.getTitle())))
    {
      throw new InvalidArgumentException("Cannot create Series. Required data is missing.");
    }
    log.debug(String.format("Creating a new Series (title = %s)", new Object[] { newInstance.getTitle() }));

    Connection con = null;
    PreparedStatement ps = null;
    try
    {
      con = DatabaseManager.getConnection();
      // The literal 1 is the value of Statement.RETURN_GENERATED_KEYS, which lets
      // retrieveGeneratedID read the new id after the insert.
      ps = con.prepareStatement("INSERT INTO series (title,sort_title,cover_image_id) VALUES (?,?,?)", 1);
      ps.setString(1, JdbcUtils.trimToMaxLength(newInstance.getTitle(), 512));
      // The sort title is derived from the title on every write, so callers never supply it; title
      // and sort title both pass through trimToMaxLength with a limit of 512.
      ps.setString(2, JdbcUtils.trimToMaxLength(createSortName(newInstance.getTitle()), 512));
      JdbcUtils.setLongValueOnStatement(ps, 3, newInstance.getThumbnailId());
      ps.executeUpdate();
      return JdbcUtils.retrieveGeneratedID(ps).longValue();
    }
    catch (SQLException e)
    {
      throw new PersistenceException(String.format("Cannot create Series with title %s", new Object[] { newInstance.getTitle() }), e);
    }
    finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  /**
   * id is final so that the anonymous JdbcExecutor subclass can capture it.
   */
  public void delete(final Long id)
  {
    log.debug(String.format("Deleting a Series (id = %s)", new Object[] { id }));
    try {
      new JdbcExecutor<Integer>()
      {
        // Builds and runs the delete, then returns the statement to the executor instead of
        // closing it here. Only the series row is deleted; this code leaves media_item rows
        // untouched.
        protected PreparedStatement processStatement(Connection con) throws SQLException {
          PreparedStatement ps = con.prepareStatement("DELETE FROM series WHERE id = ?");
          ps.setLong(1, id.longValue());
          ps.executeUpdate();

          return ps;
        }
      }
      .executeUpdate();
    }
    catch (SQLException e)
    {
      throw new PersistenceException(String.format("Cannot delete Series with id = %s", new Object[] { id }), e);
    }
  }

  public Series read(Long id) {
    log.debug(String.format("Reading a Series (id = %s)", new Object[] { id }));

    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      ps = con.prepareStatement("SELECT id, title, sort_title, cover_image_id FROM series WHERE id = ?");

      ps.setLong(1, id.longValue());
      ResultSet rs = ps.executeQuery();
      // Returns null when no series has this id.
      return mapSingleResult(rs);
    }
    catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot read Series with id = %s", new Object[] { id }), e);
    }
    finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public void update(Series transientObject) throws InvalidArgumentException
  {
    // Requires an id to select the row and a non-null title.
    if ((transientObject == null) || (transientObject.getId() == null) || (transientObject.getTitle() == null))
    {
      throw new InvalidArgumentException("Cannot update Series. Required data is missing.");
    }
    log.debug(String.format("Updating Setries (id = %s)", new Object[] { transientObject.getId() }));

    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // The sort title is recomputed from the title, so it follows any title change.
      ps = con.prepareStatement("UPDATE series SET title = ?, sort_title = ?, cover_image_id = ? WHERE id = ?");

      ps.setString(1, JdbcUtils.trimToMaxLength(transientObject.getTitle(), 512));
      ps.setString(2, JdbcUtils.trimToMaxLength(createSortName(transientObject.getTitle()), 512));
      JdbcUtils.setLongValueOnStatement(ps, 3, transientObject.getThumbnailId());
      ps.setLong(4, transientObject.getId().longValue());
      ps.executeUpdate();
    }
    catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot update Series with id %s", new Object[] { transientObject.getId() }), e);
    }
    finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public Series findSeriesByName(String name)
  {
    log.debug(String.format("Reading a Series (name = %s)", new Object[] { name }));

    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // The match ignores case: the database lowercases the stored title, and the argument is
      // lowercased in Java. The argument first gets the same 512 limit as stored titles, so a
      // longer name still matches its shortened stored title. Example: "The Office" becomes "the
      // office" and matches a stored "THE OFFICE"; if several titles differ only in case, only the
      // first row is returned.
      ps = con.prepareStatement("SELECT id, title, sort_title, cover_image_id FROM series where lower(title) = ?");

      ps.setString(1, StringUtils.localeSafeToLowercase(JdbcUtils.trimToMaxLength(name, 512)));

      ResultSet rs = ps.executeQuery();
      return mapSingleResult(rs);
    }
    catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot read Series with name = %s", new Object[] { name }), e);
    }
    finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public int getNumberOfEpisodes(Long seriesId)
  {
    log.debug(String.format("Getting number of episodes for series %s", new Object[] { seriesId }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // Counts every media_item row that references the series, with no access-group filter; a
      // series with no episodes gives 0.
      ps = con.prepareStatement("SELECT count(media_item.id) as episodes from media_item WHERE media_item.series_id = ?");
      ps.setLong(1, seriesId.longValue());
      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        Integer count = Integer.valueOf(rs.getInt("episodes"));
        return count.intValue();
      }
      return 0;
    }
    catch (SQLException e)
    {
      throw new PersistenceException(String.format("Cannot get number of episodes for series: %s ", new Object[] { seriesId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public List<Series> retrieveSeries(int startingIndex, int requestedCount)
  {
    log.debug(String.format("Retrieving list of series (from=%s, count=%s)", new Object[] { Integer.valueOf(startingIndex), Integer.valueOf(requestedCount) }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // Ordering by the lowercased sort title ignores case; the inherited paging fragment is
      // appended as SQL text.
      ps = con.prepareStatement("SELECT id, title, sort_title, cover_image_id FROM series ORDER BY lower(series.sort_title) " + 
        paginationQuery(startingIndex, requestedCount));
      ResultSet rs = ps.executeQuery();
      return mapResultSet(rs);
    }
    catch (SQLException e) {
      throw new PersistenceException("Cannot read list of series", e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public int getSeriesCount()
  {
    log.debug("Retrieving number of series");
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // COUNT returns one row, so the fallback of 0 only covers an empty result set.
      ps = con.prepareStatement("SELECT COUNT(id) as c FROM series");

      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        Integer count = Integer.valueOf(rs.getInt("c"));
        return count.intValue();
      }
      return 0;
    }
    catch (SQLException e)
    {
      throw new PersistenceException("Cannot read number of series", e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public List<Integer> retrieveSeasonsForSeries(Long seriesId, AccessGroup accessGroup, int startingIndex, int requestedCount)
  {
    log.debug(String.format("Retrieving list of seasons for series %s (from=%s, count=%s) [%s]", new Object[] { seriesId, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // DISTINCT collapses the episodes of one season into one entry, filtered through the
      // inherited access-group table and media-item condition, then ordered and paged. Example:
      // episodes in seasons 1, 1, 2 and 3 give [1, 2, 3] before paging.
      ps = con.prepareStatement("SELECT DISTINCT(season_number) FROM media_item " + accessGroupTable(accessGroup) + 
        "WHERE series_id = ? " + accessGroupConditionForMediaItem(accessGroup) + 
        "ORDER BY season_number " + paginationQuery(startingIndex, requestedCount));
      ps.setLong(1, seriesId.longValue());

      ResultSet rs = ps.executeQuery();
      List result = new ArrayList();
      while (rs.next()) {
        // getInt returns 0 for an SQL NULL season_number, so such a season appears as 0.
        result.add(Integer.valueOf(rs.getInt("season_number")));
      }

      return result;
    }
    catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot read list of seasons for series %s", new Object[] { seriesId }), e);
    }
    finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public int getSeasonsForSeriesCount(Long seriesId, AccessGroup accessGroup)
  {
    log.debug(String.format("Retrieving number of seasons for series %s [%s]", new Object[] { seriesId, accessGroup }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // Uses the same filter as retrieveSeasonsForSeries without ORDER BY or paging. The condition
      // fragment follows the placeholder with no space, so it must supply its own leading
      // whitespace.
      ps = con.prepareStatement("SELECT COUNT(DISTINCT(season_number)) as c FROM media_item " + accessGroupTable(accessGroup) + 
        "WHERE series_id = ?" + accessGroupConditionForMediaItem(accessGroup));
      ps.setLong(1, seriesId.longValue());

      ResultSet rs = ps.executeQuery();
      if (rs.next()) {
        Integer count = Integer.valueOf(rs.getInt("c"));
        return count.intValue();
      }
      return 0;
    }
    catch (SQLException e)
    {
      throw new PersistenceException(String.format("Cannot read number of seasons for series %s", new Object[] { seriesId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  /**
   * Reads only the first row; null means that nothing matched.
   */
  protected Series mapSingleResult(ResultSet rs) throws SQLException {
    if (rs.next()) {
      return initSeries(rs);
    }
    return null;
  }

  protected List<Series> mapResultSet(ResultSet rs) throws SQLException {
    List result = new ArrayList();
    while (rs.next()) {
      result.add(initSeries(rs));
    }
    return result;
  }

  private Series initSeries(ResultSet rs) throws SQLException {
    Long id = Long.valueOf(rs.getLong("id"));
    String title = rs.getString("title");
    String sortTitle = rs.getString("sort_title");
    Long thumbnailId = JdbcUtils.getLongFromResultSet(rs, "cover_image_id");
    // The stored sort title is passed to the Series as read, not recomputed from the title.
    Series series = new Series(title, sortTitle, thumbnailId);
    series.setId(id);
    return series;
  }
}

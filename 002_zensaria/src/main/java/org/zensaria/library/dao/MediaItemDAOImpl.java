/*
 * Reads and updates media_item rows over JDBC. It finds an item by file path or id, resolves an
 * item's file, and lists a repository's items, optionally by file type or only those flagged
 * dirty. It also sets the dirty flag, the bookmark and the view statistics. Each database method
 * takes its own connection from DatabaseManager, runs one prepared statement, and in finally
 * closes it and releases the connection, wrapping SQLException in PersistenceException.
 * isMediaItemPresent builds on getMediaItem, and every full-row query selects the same sixteen
 * columns that initMediaItem reads by name, so a column read there must appear in each of those
 * SELECTs.
 */
package org.zensaria.library.dao;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaItemDAOImpl extends AbstractDao
  implements MediaItemDAO
{
  private static final Logger log = LoggerFactory.getLogger(MediaItemDAOImpl.class);

  public boolean isMediaItemPresent(String mediaFilePath)
  {
    // A null path is rejected up front, which also keeps getMediaItem from lowercasing null.
    if (mediaFilePath == null) {
      throw new InvalidArgumentException("Cannot check item presence. Required data is missing.");
    }
    log.debug(String.format("Checking if DB already contains media item %s", new Object[] { mediaFilePath }));
    // Case is ignored only when Platform.isWindows() is true, so on other platforms two paths that
    // differ only in case count as different items.
    MediaItem mi = getMediaItem(mediaFilePath, Platform.isWindows());
    if (mi != null) {
      log.debug(String.format("Media item %s already exists in DB", new Object[] { mediaFilePath }));
      return true;
    }
    log.debug(String.format("Media item %s doesn't exist in DB yet", new Object[] { mediaFilePath }));
    return false;
  }

  public MediaItem getMediaItem(String filePath, boolean ignoreCase)
  {
    log.debug(String.format("Looking up a media item for file path: %s, ignore case: %s", new Object[] { filePath, Boolean.valueOf(ignoreCase) }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();

      // With ignoreCase the query compares against lc_file_path instead of file_path. The column
      // name is chosen in Java, and only the value is a bound parameter. For example,
      // C:\Music\Song.MP3 is sent as c:\music\song.mp3 and matches only if lc_file_path holds that
      // lowercased form.
      ps = con.prepareStatement("SELECT id, title, sort_title, file_size, file_name, file_path, folder_id, creation_date, description, file_type, last_viewed_date, number_viewed, dirty, bookmark, cover_image_id, repository_id FROM media_item WHERE " + (ignoreCase ? "lc_file_path = ?" : "file_path = ?"));

      // toLowerCase() here uses the default locale, so lc_file_path must have been lowered the
      // same way for matches to hold.
      ps.setString(1, ignoreCase ? filePath.toLowerCase() : filePath);

      ResultSet rs = ps.executeQuery();
      // Returns the first matching row, or null when there is none.
      return mapSingleResult(rs);
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot find media item by file path: %s ", new Object[] { filePath }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public MediaItem read(Long id)
  {
    log.debug(String.format("Reading a MediaItem (id = %s)", new Object[] { id }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();

      ps = con.prepareStatement("SELECT id, title, sort_title, file_size, file_name, file_path, folder_id, creation_date, description, file_type, last_viewed_date, number_viewed, dirty, bookmark, cover_image_id, repository_id FROM media_item where id = ?");

      // The Long is unboxed here, so id must be non-null.
      ps.setLong(1, id.longValue());

      ResultSet rs = ps.executeQuery();
      return mapSingleResult(rs);
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot read MediaItem with id = %s", new Object[] { id }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public File getFile(Long mediaItemId)
  {
    log.debug(String.format("Getting file of media item %s", new Object[] { mediaItemId }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      ps = con.prepareStatement("SELECT media_item.file_path as file_path FROM media_item WHERE  media_item.id = ?");
      ps.setLong(1, mediaItemId.longValue());
      ResultSet rs = ps.executeQuery();
      // An id with no row gives null rather than an exception.
      if (!rs.next()) {
        return null;
      }
      // Building a File does not touch the disk, so the result may name a path that no longer
      // exists.
      return new File(rs.getString("file_path"));
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot get file of media item: %s ", new Object[] { mediaItemId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public List<MediaItem> getMediaItemsInRepository(Long repositoryId)
  {
    log.debug(String.format("Reading MediaItems for Repository (id = %s)", new Object[] { repositoryId }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();

      // media_item.id is aliased to id so that initMediaItem can read it by that name.
      ps = con.prepareStatement("SELECT media_item.id as id, title, sort_title, file_size, file_name, file_path, folder_id, creation_date, description, file_type, last_viewed_date, number_viewed, dirty, bookmark, cover_image_id, repository_id FROM media_item where repository_id = ?");

      ps.setLong(1, repositoryId.longValue());

      ResultSet rs = ps.executeQuery();
      return mapResultSet(rs);
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot read MediaItems for Repository with id = %s", new Object[] { repositoryId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public List<MediaItem> getMediaItemsInRepository(Long repositoryId, MediaFileType fileType)
  {
    log.debug(String.format("Reading MediaItems (%s) for Repository (id = %s)", new Object[] { fileType, repositoryId }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();

      // file_type is matched by fileType.toString(), the same text that markMediaItemsAsDirty
      // compares against.
      ps = con.prepareStatement("SELECT media_item.id as id, title, sort_title, file_size, file_name, file_path, folder_id, creation_date, description, file_type, last_viewed_date, number_viewed, dirty, bookmark, cover_image_id, repository_id FROM media_item where repository_id = ? and file_type = ?");

      ps.setLong(1, repositoryId.longValue());
      ps.setString(2, fileType.toString());

      ResultSet rs = ps.executeQuery();
      return mapResultSet(rs);
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot read MediaItems (%s) for Repository with id = %s", new Object[] { fileType, repositoryId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public void markMediaItemAsDirty(Long mediaItemId)
  {
    if (mediaItemId == null) {
      throw new InvalidArgumentException("Cannot mark MediaItem as dirty. Required data is missing.");
    }
    log.debug(String.format("Marking MediaItem (id = %s) as dirty", new Object[] { mediaItemId }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // dirty is stored as 1, which getBoolean in initMediaItem reads as true. The update count is
      // not checked, so an id with no row passes silently.
      ps = con.prepareStatement("UPDATE media_item SET dirty = 1 WHERE id = ?");
      ps.setLong(1, mediaItemId.longValue());
      ps.executeUpdate();
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot mark MediaItem %s as dirty", new Object[] { mediaItemId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public void markMediaItemsAsDirty(MediaFileType fileType)
  {
    if (fileType == null) {
      throw new InvalidArgumentException("Cannot mark MediaItems as dirty. Required data is missing.");
    }
    log.debug(String.format("Marking MediaItems (type = %s) as dirty", new Object[] { fileType }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // Flags every item of the type in every repository, not only in one.
      ps = con.prepareStatement("UPDATE media_item SET dirty = 1 WHERE file_type = ?");
      ps.setString(1, fileType.toString());
      ps.executeUpdate();
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot mark MediaItems of type %s as dirty", new Object[] { fileType }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public void setMediaItemBookmark(Long mediaItemId, Integer seconds)
  {
    // Both values are unboxed below, so null is rejected here with InvalidArgumentException
    // instead of surfacing as a NullPointerException.
    if ((mediaItemId == null) || (seconds == null)) {
      throw new InvalidArgumentException("Cannot set MediaItem bookmark. Required data is missing.");
    }
    log.debug(String.format("Bookmarking MediaItem (id = %s) at %s seconds", new Object[] { mediaItemId, seconds }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      ps = con.prepareStatement("UPDATE media_item SET bookmark = ? WHERE id = ?");
      // The bookmark is stored as whole seconds.
      ps.setInt(1, seconds.intValue());
      ps.setLong(2, mediaItemId.longValue());
      ps.executeUpdate();
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot set bookmark for MediaItem %s", new Object[] { mediaItemId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public List<MediaItem> getDirtyMediaItemsInRepository(Long repositoryId)
  {
    log.debug(String.format("Reading dirty MediaItems for Repository (id = %s)", new Object[] { repositoryId }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();

      // Picks up rows flagged by markMediaItemAsDirty or markMediaItemsAsDirty; nothing in this
      // class sets dirty back to 0.
      ps = con.prepareStatement("SELECT media_item.id as id, title, sort_title, file_size, file_name, file_path, folder_id, creation_date, description, file_type, last_viewed_date, number_viewed, dirty, bookmark, cover_image_id, repository_id FROM media_item where media_item.repository_id = ? and media_item.dirty = 1");

      ps.setLong(1, repositoryId.longValue());

      ResultSet rs = ps.executeQuery();
      return mapResultSet(rs);
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot read dirty MediaItems for Repository with id = %s", new Object[] { repositoryId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  public void markMediaItemAsRead(Long mediaItemId)
  {
    if (mediaItemId == null) {
      throw new InvalidArgumentException("Cannot mark MediaItem as read. Required data is missing.");
    }
    log.debug(String.format("Marking MediaItem (id = %s) as read", new Object[] { mediaItemId }));
    Connection con = null;
    PreparedStatement ps = null;
    try {
      con = DatabaseManager.getConnection();
      // currentTimestamp() is spliced into the SQL text rather than bound. The database raises the
      // view count within the same UPDATE, so no earlier read of number_viewed is needed.
      ps = con.prepareStatement("UPDATE media_item SET last_viewed_date = " + currentTimestamp() + ", number_viewed = (number_viewed + 1) " + "WHERE id = ?");
      ps.setLong(1, mediaItemId.longValue());
      ps.executeUpdate();
    } catch (SQLException e) {
      throw new PersistenceException(String.format("Cannot mark MediaItem %s as read", new Object[] { mediaItemId }), e);
    } finally {
      JdbcUtils.closeStatement(ps);
      DatabaseManager.releaseConnection(con);
    }
  }

  /**
   * Reads at most the first row, and gives null when there is none.
   */
  protected MediaItem mapSingleResult(ResultSet rs) throws SQLException {
    if (rs.next()) {
      return initMediaItem(rs);
    }
    return null;
  }

  /**
   * An empty result gives an empty list, never null.
   */
  protected List<MediaItem> mapResultSet(ResultSet rs) throws SQLException {
    List<MediaItem> result = new ArrayList<MediaItem>();
    while (rs.next()) {
      result.add(initMediaItem(rs));
    }
    return result;
  }

  /**
   * getInt returns 0 for SQL NULL, so a missing bookmark or number_viewed comes back as 0, not
   * null; the ids go through JdbcUtils and stay null.
   */
  private MediaItem initMediaItem(ResultSet rs) throws SQLException {
    // The item's own id is read with getLong directly, unlike the other id columns.
    Long id = Long.valueOf(rs.getLong("id"));
    String title = rs.getString("title");
    String sortTitle = rs.getString("sort_title");
    Long fileSize = JdbcUtils.getLongFromResultSet(rs, "file_size");
    String fileName = rs.getString("file_name");
    String filePath = rs.getString("file_path");
    Long folderId = JdbcUtils.getLongFromResultSet(rs, "folder_id");
    Long repositoryId = JdbcUtils.getLongFromResultSet(rs, "repository_id");
    // getTimestamp returns a java.sql.Timestamp, which is a java.util.Date, or null for SQL NULL.
    Date date = rs.getTimestamp("creation_date");
    String description = rs.getString("description");
    Date lastViewed = rs.getTimestamp("last_viewed_date");
    Integer numberViewed = Integer.valueOf(rs.getInt("number_viewed"));
    Integer bookmark = Integer.valueOf(rs.getInt("bookmark"));
    Long coverImageId = JdbcUtils.getLongFromResultSet(rs, "cover_image_id");
    // getBoolean maps 1 to true and 0 to false, matching the value the mark methods write.
    boolean dirty = rs.getBoolean("dirty");
    // valueOf needs the stored text to equal a constant's name, while the queries here bind
    // fileType.toString(), so the two stay in step only while toString returns the name. Unknown
    // text throws IllegalArgumentException.
    MediaFileType fileType = MediaFileType.valueOf(rs.getString("file_type"));

    // The constructor takes the eight core fields, and the remaining ones are set afterwards, with
    // the thumbnail id last.
    MediaItem item = new MediaItem(title, fileName, filePath, fileSize, folderId, repositoryId, date, fileType);
    item.setId(id);
    item.setDescription(description);
    item.setSortTitle(sortTitle);
    item.setDirty(dirty);
    item.setLastViewedDate(lastViewed);
    item.setNumberViewed(numberViewed);
    item.setBookmark(bookmark);
    // cover_image_id becomes the thumbnail id, null when the column is NULL.
    item.setThumbnailId(coverImageId);
    return item;
  }
}

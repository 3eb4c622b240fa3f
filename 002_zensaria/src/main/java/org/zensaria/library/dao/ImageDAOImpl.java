/*
 * Reads and writes image rows in the shared media_item table over JDBC, marking each one it
 * creates with file type IMAGE and filtering every browse query on that type. Single-row create,
 * read, update and delete work by id. The browse methods list images by folder, by playlist, by
 * creation year, by year and month, or all at once, and also list the distinct creation years and
 * months; each list has a count method with the same filter. Browse SQL is built from inherited
 * access-group and pagination fragments, then bound and mapped through mapResultSet or
 * mapSingleResult into initImage. Each call borrows a connection from DatabaseManager, releases it
 * in finally, and wraps any SQLException in PersistenceException.
 */
package org.zensaria.library.dao;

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
import org.zensaria.dlna.ImageContainer;
import org.zensaria.dlna.SamplingMode;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Image;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes createSortName, accessGroupTable, accessGroupConditionForMediaItem and paginationQuery
 * from AbstractSortableItemDao. It declares no fields besides the logger, so calls share no state
 * here and each runs on its own borrowed connection.
 */
public class ImageDAOImpl extends AbstractSortableItemDao implements ImageDAO {
   private static final Logger log = LoggerFactory.getLogger(ImageDAOImpl.class);

   /**
    * Inserts one row and returns the key the database generated for it. Only a null argument is
    * rejected up front. File size and container are dereferenced directly, so they must be set or
    * a NullPointerException comes out instead of InvalidArgumentException.
    */
   public long create(Image newInstance) throws InvalidArgumentException, PersistenceException {
      // The check runs before a connection is taken, so a rejected call holds no resources and
      // needs no cleanup.
      if (newInstance == null) {
         throw new InvalidArgumentException("Cannot create Image. Required data is missing.");
      }
      log.debug(String.format("Creating a new Image (name = %s)", new Object[] { newInstance.getTitle() }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         // The second argument, 1, is the JDBC constant Statement.RETURN_GENERATED_KEYS, which
         // lets retrieveGeneratedID read the new id later. The 18 placeholders bind in column-list
         // order, so adding a column means renumbering every later set call.
         ps = con.prepareStatement("INSERT INTO media_item (file_type, title, file_size, file_name, folder_id,container, creation_date, description, sort_title, width, height, color_depth, cover_image_id, rotation, file_path, repository_id, subsampling, dirty) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",

         1);
         // file_type is fixed to IMAGE. Every browse query in this class filters on that value, so
         // a row stored under any other type would never appear in them.
         ps.setString(1, MediaFileType.IMAGE.toString());
         // The title passes through trimToMaxLength with a limit of 128 before binding. The sort
         // title below gets the same limit.
         ps.setString(2, JdbcUtils.trimToMaxLength(newInstance.getTitle(), Integer.valueOf(128)));
         ps.setLong(3, newInstance.getFileSize().longValue());
         ps.setString(4, newInstance.getFileName());
         JdbcUtils.setLongValueOnStatement(ps, 5, newInstance.getFolderId());
         // Stored as the enum's toString text. initImage reads it back with
         // ImageContainer.valueOf, which accepts only a constant's exact name, so the two must
         // stay equal for the value to survive a round trip.
         ps.setString(6, newInstance.getContainer().toString());
         JdbcUtils.setTimestampValueOnStatement(ps, 7, newInstance.getDate());
         JdbcUtils.setStringValueOnStatement(ps, 8, newInstance.getDescription());
         // sort_title is derived here from the title via createSortName rather than taken from the
         // object, and update does the same. A sort title set on the Image itself is therefore not
         // what gets stored.
         ps.setString(9,
                 JdbcUtils.trimToMaxLength(createSortName(newInstance.getTitle()), Integer.valueOf(128)));
         JdbcUtils.setIntValueOnStatement(ps, 10, newInstance.getWidth());
         JdbcUtils.setIntValueOnStatement(ps, 11, newInstance.getHeight());
         JdbcUtils.setIntValueOnStatement(ps, 12, newInstance.getColorDepth());
         // The object's thumbnail id is stored in the cover_image_id column; initImage maps that
         // column back to the thumbnail id.
         JdbcUtils.setLongValueOnStatement(ps, 13, newInstance.getThumbnailId());
         JdbcUtils.setIntValueOnStatement(ps, 14, newInstance.getRotation());
         ps.setString(15, newInstance.getFilePath());
         JdbcUtils.setLongValueOnStatement(ps, 16, newInstance.getRepositoryId());
         // Binds null when no subsampling is set. initImage turns a null column back into null,
         // and otherwise uses SamplingMode.valueOf, which needs the stored text to be a constant's
         // name.
         JdbcUtils.setStringValueOnStatement(ps, 17, newInstance.getChromaSubsampling() != null ? newInstance.getChromaSubsampling().toString() : null);
         // The flag is written as an integer: a dirty image stores 1, a clean one 0. initImage
         // reads it with getBoolean, which maps 1 to true and 0 to false.
         ps.setInt(18, newInstance.isDirty() ? 1 : 0);
         ps.executeUpdate();
         // Must follow executeUpdate, because the generated key exists only once the insert has
         // run.
         return JdbcUtils.retrieveGeneratedID(ps).longValue();
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot create Image with name %s",
                 new Object[] { newInstance.getTitle() }), e);
      } finally {
         // The statement is closed before its connection goes back to DatabaseManager. Both steps
         // run on success, on exception, and after the return value has been computed.
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Removes the row with the given id. The WHERE clause has no file_type test, so any media_item
    * row with that id is removed. The affected-row count is ignored, so an unknown id passes
    * silently, and a null id fails at longValue.
    */
   public void delete(Long id) throws PersistenceException {
      log.debug(String.format("Deleting an Image (id = %s)", new Object[] { id }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("DELETE FROM media_item WHERE id = ?");
         ps.setLong(1, id.longValue());
         ps.executeUpdate();
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot delete Image with id = %s",
                 new Object[] { id }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Loads one image by id, or returns null when no row matches. There is no access-group filter
    * and no file_type test here, so whatever media_item row carries the id is mapped as an Image.
    */
   public Image read(Long id) throws PersistenceException {
      log.debug(String.format("Reading an Image (id = %s)", new Object[] { id }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT id, title, sort_title, file_size, file_name, folder_id, container, creation_date, description, width, height, color_depth, cover_image_id, last_viewed_date, number_viewed, rotation, dirty, file_path, repository_id, subsampling FROM media_item WHERE id = ?");
         ps.setLong(1, id.longValue());
         ResultSet rs = ps.executeQuery();
         // mapSingleResult looks at the first row only. The ResultSet needs no close of its own,
         // because closing the statement in finally closes it too under JDBC.
         return mapSingleResult(rs);
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read Image with id = %s",
                 new Object[] { id }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Rewrites the 17 columns in the SET list for the row with the object's id. file_type,
    * last_viewed_date and number_viewed are not listed, so view statistics survive an update. The
    * guard requires an id, a non-empty title and file name, a file size and a folder id; the
    * container is dereferenced too, so it must also be set. An id with no row changes nothing and
    * raises no error.
    */
   public void update(Image transientObject) throws InvalidArgumentException, PersistenceException {
      if ((transientObject == null) || (transientObject.getId() == null) ||
              (ObjectValidator.isEmpty(transientObject.getTitle())) || (ObjectValidator.isEmpty(transientObject.getFileName())) ||
              (transientObject.getFileSize() == null) || (transientObject.getFolderId() == null)) {
         throw new InvalidArgumentException("Cannot update Image. Required data is missing.");
      }

      log.debug(String.format("Updating Image (id = %s)", new Object[] { transientObject.getId() }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         // The placeholder order differs from create: sort_title is 11th and the id is last at 18.
         // Bindings therefore cannot be copied between the two methods.
         ps = con.prepareStatement("UPDATE media_item SET title = ?, file_size = ?, file_name = ?, folder_id = ?, container =?, creation_date = ?, description = ?, width = ?, height = ?, color_depth = ?, sort_title = ?, cover_image_id = ?, rotation = ?, file_path = ?, repository_id = ?, subsampling = ?, dirty = ? WHERE id = ?");

         ps.setString(1, JdbcUtils.trimToMaxLength(transientObject.getTitle(), Integer.valueOf(128)));
         ps.setLong(2, transientObject.getFileSize().longValue());
         ps.setString(3, transientObject.getFileName());
         JdbcUtils.setLongValueOnStatement(ps, 4, transientObject.getFolderId());
         ps.setString(5, transientObject.getContainer().toString());
         JdbcUtils.setTimestampValueOnStatement(ps, 6, transientObject.getDate());
         JdbcUtils.setStringValueOnStatement(ps, 7, transientObject.getDescription());
         JdbcUtils.setIntValueOnStatement(ps, 8, transientObject.getWidth());
         JdbcUtils.setIntValueOnStatement(ps, 9, transientObject.getHeight());
         JdbcUtils.setIntValueOnStatement(ps, 10, transientObject.getColorDepth());
         ps.setString(11,
                 JdbcUtils.trimToMaxLength(createSortName(transientObject.getTitle()), Integer.valueOf(128)));
         JdbcUtils.setLongValueOnStatement(ps, 12, transientObject.getThumbnailId());
         JdbcUtils.setIntValueOnStatement(ps, 13, transientObject.getRotation());
         ps.setString(14, transientObject.getFilePath());
         JdbcUtils.setLongValueOnStatement(ps, 15, transientObject.getRepositoryId());
         JdbcUtils.setStringValueOnStatement(ps, 16, transientObject.getChromaSubsampling() != null ? transientObject.getChromaSubsampling().toString() : null);
         ps.setInt(17, transientObject.isDirty() ? 1 : 0);
         ps.setLong(18, transientObject.getId().longValue());
         ps.executeUpdate();
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot update Image with id %s",
                 new Object[] { transientObject.getId() }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Returns one page of a folder's images, sorted case-insensitively by file name through
    * lower(). accessGroupTable is inserted right after FROM media_item,
    * accessGroupConditionForMediaItem after the WHERE terms, and paginationQuery at the end. Only
    * the file type and folder id are bound as parameters.
    */
   public List<Image> retrieveImagesForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount)
   {
      log.debug(String.format(
              "Retrieving list of images for folder %s (from=%s, count=%s) [%s]",
              new Object[] { folderId, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         // id and repository_id are qualified with media_item and aliased back to their plain
         // names. This keeps them unambiguous when other tables join the FROM clause and lets
         // initImage still read them by name. The select list must supply every column initImage
         // reads.
         ps = con.prepareStatement(
                 "SELECT media_item.id as id, title, sort_title, file_size, file_name, folder_id, container, creation_date, description, width, height, color_depth, cover_image_id, last_viewed_date, number_viewed, rotation, file_path, media_item.repository_id as repository_id, subsampling, dirty FROM media_item " +
                         accessGroupTable(accessGroup) +
                         "WHERE file_type = ? AND folder_id = ? " +
                         accessGroupConditionForMediaItem(accessGroup) + "ORDER BY lower(file_name) " + "" +
                         paginationQuery(startingIndex, requestedCount));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setLong(2, folderId.longValue());
         ResultSet rs = ps.executeQuery();
         return mapResultSet(rs);
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read list of images for folder %s",
                 new Object[] { folderId }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Totals what retrieveImagesForFolder would return across all pages, using the same tables and
    * filters but no ORDER BY or page window. A caller can show this total next to a single page.
    */
   public int retrieveImagesForFolderCount(Long folderId, AccessGroup accessGroup)
   {
      log.debug(String.format("Retrieving number of images for folder %s [%s]",
              new Object[] { folderId, accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT count(media_item.id) as c FROM media_item " + 
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ? AND folder_id = ?" +
                 accessGroupConditionForMediaItem(accessGroup));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setLong(2, folderId.longValue());
         ResultSet rs = ps.executeQuery();
         // count() returns a single row even when nothing matches, so 0 normally comes from that
         // row. This guard also returns 0 if no row comes back at all.
         if (!rs.next()) {
            return 0;
         }
         Integer count = Integer.valueOf(rs.getInt("c"));
         return count.intValue();
      }
      catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read number of images for folder %s",
                 new Object[] { folderId }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Returns one page of a playlist's images in p.item_order. playlist_item is joined on
    * media_item_id, so an image entered twice in the playlist yields two rows. Non-image entries
    * are dropped by the file_type test, which leaves gaps in item_order; the gaps do not affect
    * sorting.
    */
   public List<Image> retrieveImagesForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount)
   {
      log.debug(String.format(
              "Retrieving list of images for Playlist %s (from=%s, count=%s) [%s]",
              new Object[] { playlistId, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement(
                 "SELECT media_item.id as id, title, sort_title, file_size, file_name, folder_id, container, creation_date, description, width, height, color_depth, cover_image_id, last_viewed_date, number_viewed, rotation, file_path, media_item.repository_id as repository_id, subsampling, dirty FROM media_item, playlist_item p " +
                         accessGroupTable(accessGroup) +
                         "WHERE p.media_item_id = media_item.id AND file_type = ? and p.playlist_id = ? " +
                         accessGroupConditionForMediaItem(accessGroup) + "ORDER BY p.item_order " + "" +
                         paginationQuery(startingIndex, requestedCount));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setLong(2, playlistId.longValue());
         ResultSet rs = ps.executeQuery();
         return mapResultSet(rs);
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read list of images for playlist %s",
                 new Object[] { playlistId }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Counts playlist images with the same join and filters as retrieveImagesForPlaylist,
    * duplicates included, so it matches the total number of rows that method can page through.
    */
   public int retrieveImagesForPlaylistCount(Long playlistId, AccessGroup accessGroup)
   {
      log.debug(String.format(
              "Retrieving number of images for playlist %s [%s]",
              new Object[] { playlistId, accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement(
                 "SELECT count(media_item.id) as c FROM media_item, playlist_item p " +
                         accessGroupTable(accessGroup) +
                         "WHERE p.media_item_id = media_item.id AND p.playlist_id = ? AND media_item.file_type = ?" +
                         accessGroupConditionForMediaItem(accessGroup));
         // Here the playlist id is placeholder 1 and the file type placeholder 2, the reverse of
         // the listing method, to match this WHERE clause.
         ps.setLong(1, playlistId.longValue());
         ps.setString(2, MediaFileType.IMAGE.toString());
         ResultSet rs = ps.executeQuery();
         if (!rs.next()) {
            return 0;
         }
         Integer count = Integer.valueOf(rs.getInt("c"));
         return count.intValue();
      }
      catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read number of images for playlist %s",
                 new Object[] { playlistId }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Lists the distinct years in which images were created, newest first, one page at a time. YEAR
    * of a null creation_date is null; that null forms its own distinct value, and getInt turns it
    * into 0 in the returned list.
    */
   public List<Integer> retrieveImagesCreationYears(AccessGroup accessGroup, int startingIndex, int requestedCount)
   {
      log.debug(String.format(
              "Retrieving list of images' years (from=%s, count=%s) [%s]",
              new Object[] { Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         // ORDER BY refers to the creation_year alias, so the sort uses the same computed value
         // that DISTINCT de-duplicates.
         ps = con.prepareStatement("SELECT distinct YEAR(creation_date) as creation_year FROM media_item " +
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ? " +
                 accessGroupConditionForMediaItem(accessGroup) + "ORDER BY creation_year desc " + "" +
                 paginationQuery(startingIndex, requestedCount));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ResultSet rs = ps.executeQuery();
         List<Integer> years = new ArrayList<Integer>();
         while (rs.next()) {
            years.add(Integer.valueOf(rs.getInt("creation_year")));
         }

         return years;
      } catch (SQLException e) {
         throw new PersistenceException("Cannot read list of images' years", e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Counts distinct creation years under the same access-group filter as
    * retrieveImagesCreationYears, without the page window.
    */
   public int retrieveImagesCreationYearsCount(AccessGroup accessGroup)
   {
      log.debug(String.format("Retrieving number of images' years [%s]", new Object[] { accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT count(distinct YEAR(creation_date)) as c FROM media_item " +
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ?" +
                 accessGroupConditionForMediaItem(accessGroup));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ResultSet rs = ps.executeQuery();
         if (!rs.next()) {
            return 0;
         }
         Integer count = Integer.valueOf(rs.getInt("c"));
         return count.intValue();
      }
      catch (SQLException e) {
         throw new PersistenceException("Cannot read number of images' years", e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Returns a page of images created in the given year, ordered by creation date and then by sort
    * title ignoring case for equal dates. year must be non-null, because it is unboxed for
    * binding.
    */
   public List<Image> retrieveImagesForYear(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount)
   {
      log.debug(String.format(
              "Retrieving list of images for year %s (from=%s, count=%s) [%s]",
              new Object[] { year, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement(
                 "SELECT media_item.id as id, title, sort_title, file_size, file_name, folder_id, container, creation_date, description, width, height, color_depth, cover_image_id, last_viewed_date, number_viewed, rotation, file_path, media_item.repository_id as repository_id, subsampling, dirty FROM media_item " +
                         accessGroupTable(accessGroup) +
                         "WHERE file_type = ? and YEAR(creation_date) = ? " +
                         accessGroupConditionForMediaItem(accessGroup) + "ORDER BY creation_date, lower(sort_title) " + "" +
                         paginationQuery(startingIndex, requestedCount));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setInt(2, year.intValue());
         ResultSet rs = ps.executeQuery();
         return mapResultSet(rs);
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read list of images for year %s",
                 new Object[] { year }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Counts images for the year with the same filter as retrieveImagesForYear. SQL function names
    * ignore case, so year() here means the same as YEAR() there.
    */
   public int retrieveImagesForYearCount(Integer year, AccessGroup accessGroup)
   {
      log.debug(String.format("Retrieving number of images for year %s [%s]", new Object[] { year, accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT count(media_item.id) as c FROM media_item " +
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ? and year(creation_date) = ?" +
                 accessGroupConditionForMediaItem(accessGroup));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setInt(2, year.intValue());
         ResultSet rs = ps.executeQuery();
         if (!rs.next()) {
            return 0;
         }
         Integer count = Integer.valueOf(rs.getInt("c"));
         return count.intValue();
      }
      catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read number of images for year %s",
                 new Object[] { year }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Lists, in ascending order, the distinct month numbers returned by MONTH() for images created
    * in the given year. Undated rows fail the YEAR test, so they never contribute a month.
    */
   public List<Integer> retrieveImagesCreationMonths(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount)
   {
      log.debug(String.format(
              "Retrieving list of creation date months for year %s (from=%s, count=%s) [%s]",
              new Object[] { year, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT distinct MONTH(creation_date) as creation_month FROM media_item " +
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ? and YEAR(creation_date) = ? " +
                 accessGroupConditionForMediaItem(accessGroup) + "ORDER BY creation_month " + "" +
                 paginationQuery(startingIndex, requestedCount));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setInt(2, year.intValue());
         ResultSet rs = ps.executeQuery();
         List<Integer> months = new ArrayList<Integer>();
         while (rs.next()) {
            months.add(Integer.valueOf(rs.getInt("creation_month")));
         }

         return months;
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read list of creation date months for year %s",
                 new Object[] { year }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Counts the distinct months for the year with the same WHERE clause as the month listing,
    * giving the number of entries across all of its pages.
    */
   public int retrieveImagesCreationMonthsCount(Integer year, AccessGroup accessGroup)
   {
      log.debug(String.format(
              "Retrieving number of  creation date months for year %s [%s]",
              new Object[] { year, accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT count(distinct MONTH(creation_date)) as c FROM media_item " +
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ? and year(creation_date) = ?" +
                 accessGroupConditionForMediaItem(accessGroup));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setInt(2, year.intValue());
         ResultSet rs = ps.executeQuery();
         if (!rs.next()) {
            return 0;
         }
         Integer count = Integer.valueOf(rs.getInt("c"));
         return count.intValue();
      }
      catch (SQLException e) {
         throw new PersistenceException(
                 String.format("Cannot read number of creation date months for year %s",
                         new Object[] { year }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Returns a page of images whose creation date falls in the given month of the given year.
    * month comes first in the signature, but year is bound first, at placeholder 2, and month at
    * 3.
    */
   public List<Image> retrieveImagesForMonthOfYear(Integer month, Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount)
   {
      log.debug(String.format(
              "Retrieving list of images for year %s and month %s (from=%s, count=%s) [%s]",
              new Object[] { year, month, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement(
                 "SELECT media_item.id as id, title, sort_title, file_size, file_name, folder_id, container, creation_date, description, width, height, color_depth, cover_image_id, last_viewed_date, number_viewed, rotation, file_path, media_item.repository_id as repository_id, subsampling, dirty FROM media_item " +
                         accessGroupTable(accessGroup) + "WHERE file_type = ? and YEAR(creation_date) = ? and MONTH(creation_date) = ? " + 
                         accessGroupConditionForMediaItem(accessGroup) + "ORDER BY creation_date, lower(sort_title) " + "" +
                         paginationQuery(startingIndex, requestedCount));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setInt(2, year.intValue());
         ps.setInt(3, month.intValue());
         ResultSet rs = ps.executeQuery();
         return mapResultSet(rs);
      } catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read list of images for year %s and month %s",
                 new Object[] { year, month }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Counts the images for the month and year with the same filter as
    * retrieveImagesForMonthOfYear; as there, year is bound before month.
    */
   public int retrieveImagesForMonthOfYearCount(Integer month, Integer year, AccessGroup accessGroup)
   {
      log.debug(String.format("Retrieving number of images for year %s and month %s [%s]",
              new Object[] { year, month, accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT count(media_item.id) as c FROM media_item " +
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ? and year(creation_date) = ? and month(creation_date) = ?" +
                 accessGroupConditionForMediaItem(accessGroup));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ps.setInt(2, year.intValue());
         ps.setInt(3, month.intValue());
         ResultSet rs = ps.executeQuery();
         if (!rs.next()) {
            return 0;
         }
         Integer count = Integer.valueOf(rs.getInt("c"));
         return count.intValue();
      }
      catch (SQLException e) {
         throw new PersistenceException(String.format("Cannot read number of images for year %s and month %s",
                 new Object[] { year, month }), e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Returns a page of every image visible to the access group, ordered by creation date and then
    * by file name ignoring case.
    */
   public List<Image> retrieveAllImages(AccessGroup accessGroup, int startingIndex, int requestedCount)
   {
      log.debug(String.format("Retrieving list of all images (from=%s, count=%s) [%s]",
              new Object[] { Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement(
                 "SELECT media_item.id as id, title, sort_title, file_size, file_name, folder_id, container, creation_date, description, width, height, color_depth, cover_image_id, last_viewed_date, number_viewed, rotation, file_path, media_item.repository_id as repository_id, subsampling, dirty FROM media_item " +
                         accessGroupTable(accessGroup) + "WHERE file_type = ? " +
                         accessGroupConditionForMediaItem(accessGroup) + "ORDER BY creation_date, lower(file_name) " + "" +
                         paginationQuery(startingIndex, requestedCount));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ResultSet rs = ps.executeQuery();
         return mapResultSet(rs);
      } catch (SQLException e) {
         throw new PersistenceException("Cannot read list of all images", e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Totals every image visible to the access group, matching retrieveAllImages without the page
    * window.
    */
   public int retrieveAllImagesCount(AccessGroup accessGroup)
   {
      log.debug(String.format("Retrieving number of all images [%s]", new Object[] { accessGroup }));

      Connection con = null;
      PreparedStatement ps = null;
      try {
         con = DatabaseManager.getConnection();
         ps = con.prepareStatement("SELECT count(media_item.id) as c FROM media_item " +
                 accessGroupTable(accessGroup) +
                 "WHERE file_type = ?" +
                 accessGroupConditionForMediaItem(accessGroup));
         ps.setString(1, MediaFileType.IMAGE.toString());
         ResultSet rs = ps.executeQuery();
         if (!rs.next()) {
            return 0;
         }
         Integer count = Integer.valueOf(rs.getInt("c"));
         return count.intValue();
      }
      catch (SQLException e) {
         throw new PersistenceException("Cannot read number of all images", e);
      } finally {
         JdbcUtils.closeStatement(ps);
         DatabaseManager.releaseConnection(con);
      }
   }

   /**
    * Any rows after the first are ignored. An empty result gives null, which read passes straight
    * back to its caller.
    */
   protected Image mapSingleResult(ResultSet rs) throws SQLException {
      if (rs.next()) {
         return initImage(rs);
      }
      return null;
   }

   /**
    * Maps each remaining row in the order the cursor returns it, so the list keeps the query's
    * ORDER BY. An empty result gives an empty list, not null.
    */
   protected List<Image> mapResultSet(ResultSet rs) throws SQLException
   {
      List<Image> result = new ArrayList<Image>();
      while (rs.next()) {
         result.add(initImage(rs));
      }
      return result;
   }

   /**
    * Builds an Image from the current row by column name, so select lists may order columns freely
    * but must supply all twenty names read here. The plain getLong and getInt calls return 0 for
    * SQL NULL under JDBC; for example, a row with no folder_id yields folderId 0, not null.
    */
   private Image initImage(ResultSet rs) throws SQLException {
      Long id = Long.valueOf(rs.getLong("id"));
      String title = rs.getString("title");
      String sortTitle = rs.getString("sort_title");
      Long fileSize = JdbcUtils.getLongFromResultSet(rs, "file_size");
      String fileName = rs.getString("file_name");
      String filePath = rs.getString("file_path");
      Long folderId = Long.valueOf(rs.getLong("folder_id"));
      Long repositoryId = Long.valueOf(rs.getLong("repository_id"));
      // valueOf throws IllegalArgumentException for text that is not an ImageContainer constant
      // name, and that would abort mapping of the whole result list.
      ImageContainer container = rs.getString("container") != null ? ImageContainer.valueOf(rs.getString("container")) : null;
      // Timestamp extends java.util.Date, so it is assigned directly and keeps its Timestamp type
      // at runtime.
      Date date = rs.getTimestamp("creation_date");
      String description = rs.getString("description");
      Integer width = JdbcUtils.getIntFromResultSet(rs, "width");
      Integer height = JdbcUtils.getIntFromResultSet(rs, "height");
      Integer colorDepth = JdbcUtils.getIntFromResultSet(rs, "color_depth");
      Long thumbnailId = JdbcUtils.getLongFromResultSet(rs, "cover_image_id");
      Date lastViewed = rs.getTimestamp("last_viewed_date");
      // number_viewed and last_viewed_date are read here, but no method in this class writes them.
      Integer numberViewed = Integer.valueOf(rs.getInt("number_viewed"));
      Integer rotation = Integer.valueOf(rs.getInt("rotation"));
      SamplingMode chromaSubsampling = rs.getString("subsampling") != null ? SamplingMode.valueOf(rs.getString("subsampling")) : null;
      boolean dirty = rs.getBoolean("dirty");

      // The constructor takes the eight core fields and the rest are set afterwards. The id comes
      // from the row through setId, because the constructor takes no id.
      Image image = new Image(title, container, fileName, filePath, fileSize, folderId, repositoryId, date);
      image.setId(id);
      image.setSortTitle(sortTitle);
      image.setDescription(description);
      image.setWidth(width);
      image.setHeight(height);
      image.setColorDepth(colorDepth);
      image.setThumbnailId(thumbnailId);
      image.setLastViewedDate(lastViewed);
      image.setNumberViewed(numberViewed);
      image.setRotation(rotation);
      image.setChromaSubsampling(chromaSubsampling);
      image.setDirty(dirty);
      
      return image;
   }
}

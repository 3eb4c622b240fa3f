/*
 * Stores and loads playlists and their playlist_item rows over JDBC. Most methods borrow a
 * connection from DatabaseManager, prepare one statement, bind parameters and, in a finally block,
 * close the statement and release the connection. Some methods hand a single statement to an
 * anonymous JdbcExecutor subclass instead. Every query that returns playlists selects the same
 * seven column labels so that mapSingleResult and mapResultSet can build each Playlist through
 * initPlaylist. Each SQLException is wrapped in a PersistenceException. The media-type queries
 * build their SQL from access-group and pagination fragments inherited from AbstractAccessibleDao.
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
import org.zensaria.db.JdbcExecutor;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Playlist;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaylistDAOImpl extends AbstractAccessibleDao implements PlaylistDAO {
    private static final Logger log = LoggerFactory.getLogger(PlaylistDAOImpl.class);

    @Override
    public long create(Playlist newInstance) throws InvalidArgumentException, PersistenceException {
        // Only the playlist and its title are checked here. The repository id is unboxed further
        // down, so a null id fails there with a NullPointerException and not an
        // InvalidArgumentException.
        if ((newInstance == null) || (newInstance.getTitle() == null))
            throw new InvalidArgumentException("Cannot create Playlist. Required data is missing.");
        log.debug(String.format("Creating a new Playlist (title = %s)", new Object[] { newInstance.getTitle() }));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement(
                    "INSERT INTO playlist (file_types, title, file_path, date_updated, repository_id,all_items_found) VALUES (?,?,?,?,?,?)",
                    1);
            // The set of file types goes into one string column. initPlaylist reads it back with
            // parseMediaFileTypesFromString, and the media-type queries search inside it with
            // LOCATE.
            ps.setString(1, MediaFileType.parseMediaFileTypesToString(newInstance.getFileTypes()));
            // The title is passed through trimToMaxLength with a limit of 128 before binding;
            // update does the same.
            ps.setString(2, JdbcUtils.trimToMaxLength(newInstance.getTitle(), 128));
            ps.setString(3, newInstance.getFilePath());
            JdbcUtils.setTimestampValueOnStatement(ps, 4, newInstance.getDateUpdated());
            ps.setLong(5, newInstance.getRepositoryId().longValue());
            ps.setBoolean(6, newInstance.isAllItemsFound());
            ps.executeUpdate();
            // Returns the database-generated id. The Playlist object passed in is not given that
            // id here.
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create Playlist with name %s", new Object[] { newInstance.getTitle() }),
                    e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public void delete(Long id) throws PersistenceException {
        // PersistenceException and InvalidArgumentException are thrown by methods that do not
        // declare them, so both are unchecked and pass through the SQLException catch blocks
        // unchanged.
        log.debug(String.format("Deleting a Playlist (id = %s) and all related items", new Object[] { id }));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();

            // The playlist's items are deleted before the playlist row, so no playlist_item row is
            // left pointing at a playlist id that no longer exists.
            ps = con.prepareStatement("DELETE FROM playlist_item WHERE playlist_id = ?");
            ps.setLong(1, id.longValue());
            ps.executeUpdate();
            // deletePlaylist wraps its own SQLException, so a failure there reaches the caller
            // with its own message, not the one built in the catch below.
            deletePlaylist(con, id);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot remove Playlist %s or its items", new Object[] { id }), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public Playlist read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a Playlist (id = %s)", new Object[] { id }));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement(
                    "SELECT id, file_types, title, file_path, date_updated, repository_id,all_items_found FROM playlist where id = ?");
            ps.setLong(1, id.longValue());
            // The ResultSet is not closed on its own. Closing its statement in the finally block
            // closes it as well, under JDBC rules.
            ResultSet rs = ps.executeQuery();
            // Returns null when no playlist has this id.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Playlist with id = %s", new Object[] { id }), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public void update(Playlist transientObject) throws InvalidArgumentException, PersistenceException {
        // Validation here is stricter than in create: the id, a non-empty title and file path, the
        // update date and the repository id are all required.
        if ((transientObject == null) || (transientObject.getId() == null)
                || (ObjectValidator.isEmpty(transientObject.getTitle()))
                || (ObjectValidator.isEmpty(transientObject.getFilePath()))
                || (transientObject.getDateUpdated() == null) || (transientObject.getRepositoryId() == null))
            throw new InvalidArgumentException("Cannot update Playlist. Required data is missing.");
        log.debug(String.format("Updating Playlist (id = %s)", new Object[] { transientObject.getId() }));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement(
                    "UPDATE playlist SET file_types = ?, title = ?, file_path = ?, date_updated = ?, repository_id = ?,all_items_found = ? WHERE id = ?");
            ps.setString(1, MediaFileType.parseMediaFileTypesToString(transientObject.getFileTypes()));
            ps.setString(2, JdbcUtils.trimToMaxLength(transientObject.getTitle(), 128));
            ps.setString(3, transientObject.getFilePath());
            JdbcUtils.setTimestampValueOnStatement(ps, 4, transientObject.getDateUpdated());
            ps.setLong(5, transientObject.getRepositoryId().longValue());
            ps.setBoolean(6, transientObject.isAllItemsFound());
            ps.setLong(7, transientObject.getId().longValue());
            // If no row has this id, nothing is changed and no error is raised.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update Playlist with id %s", new Object[] { transientObject.getId() }), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public boolean isPlaylistPresent(String playlistFilePath) {
        if (playlistFilePath == null) {
            throw new InvalidArgumentException("Cannot check playlist presence. Required data is missing.");
        }
        log.debug(String.format("Checking if DB already contains playlist %s", new Object[] { playlistFilePath }));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Presence is an exact match on file_path. Only whether a first row exists is checked,
            // so duplicate paths still give true.
            ps = con.prepareStatement("SELECT file_path FROM playlist WHERE file_path = ?");
            ps.setString(1, playlistFilePath);
            ResultSet rs = ps.executeQuery();

            if (rs.next()) {
                log.debug(String.format("Playlist %s already exists in DB", new Object[] { playlistFilePath }));
                return true;
            }
            log.debug(String.format("Playlist %s doesn't exist in DB yet", new Object[] { playlistFilePath }));
            return false;
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot check if playlist exists: %s ", new Object[] { playlistFilePath }), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public List<Playlist> getPlaylistsInRepository(Long repositoryId) {
        log.debug(String.format("Reading Playlists for Repository (id = %s)", new Object[] { repositoryId }));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement(
                    "SELECT id, file_types, title, file_path, date_updated, repository_id,all_items_found FROM playlist where repository_id = ?");
            // A null repositoryId fails at unboxing. An unknown id gives an empty list.
            ps.setLong(1, repositoryId.longValue());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(
                    String.format("Cannot read Playlists for Repository with id = %s", new Object[] { repositoryId }), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public void removeMediaItemFromPlaylists(final Long mediaItemId) {
        try {
            // The statement is created, bound and executed inside processStatement and then
            // returned to JdbcExecutor, so this method never closes it itself.
            new JdbcExecutor<Integer>() {
                protected PreparedStatement processStatement(Connection con) throws SQLException {
                    // The media item is removed from every playlist that holds it. The item_order
                    // values left behind are not renumbered, so a playlist with orders 1, 2, 3
                    // that loses order 2 keeps 1 and 3.
                    PreparedStatement ps = con.prepareStatement("DELETE FROM playlist_item WHERE media_item_id = ?");
                    ps.setLong(1, mediaItemId.longValue());
                    ps.executeUpdate();
                    return ps;
                }
            }.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete MediaItem with id = %s from playlists", new Object[] { mediaItemId }),
                    e);
        }
    }

    public List<Playlist> findAll() {
        log.debug("Reading all Playlists");

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement(
                    "SELECT id, file_types, title, file_path, date_updated, repository_id,all_items_found FROM playlist ORDER BY id");
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot retrieve list of Playlists", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public void removePlaylistItems(final Long playlistId) {
        log.debug(String.format("Removing all items from playlist %s", new Object[] { playlistId }));
        try {
            new JdbcExecutor<Integer>() {
                protected PreparedStatement processStatement(Connection con) throws SQLException {
                    // This is the same delete that the delete method runs first, but here the
                    // playlist row itself is kept.
                    PreparedStatement ps = con.prepareStatement("DELETE FROM playlist_item WHERE playlist_id = ?");
                    ps.setLong(1, playlistId.longValue());
                    ps.executeUpdate();
                    return ps;
                }
            }.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete PlaylistItems from playlist with id = %s", new Object[] { playlistId }),
                    e);
        }
    }

    public void addPlaylistItem(Integer order, Long mediaItemId, Long playlistId) {
        // All three values are required. No check is made that this order or media item is not
        // already present in the playlist.
        if ((order == null) || (mediaItemId == null) || (playlistId == null)) {
            throw new InvalidArgumentException("Cannot create Playlist Item. Required data is missing.");
        }
        log.debug(String.format("Adding a new Item to playlist (media item = %s, playlist = %s)",
                new Object[] { mediaItemId, playlistId }));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("INSERT INTO playlist_item (item_order, playlist_id, media_item_id) VALUES (?,?,?)",
                    1);
            ps.setInt(1, order.intValue());
            ps.setLong(2, playlistId.longValue());
            ps.setLong(3, mediaItemId.longValue());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException("Cannot create Playlist Item", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public List<Integer> getPlaylistItemIndices(Long playlistId) {
        log.debug(String.format("Reading items for playlist %s", new Object[] { playlistId }));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement(
                    "SELECT item_order FROM playlist_item WHERE playlist_id = ? ORDER BY item_order");
            ps.setLong(1, playlistId.longValue());
            ResultSet rs = ps.executeQuery();
            List<Integer> numbers = new ArrayList<>();
            while (rs.next()) {
                numbers.add(Integer.valueOf(rs.getInt("item_order")));
            }
            return numbers;
        } catch (SQLException e) {
            throw new PersistenceException("Cannot retrieve list of playlist items", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public List<Playlist> retrievePlaylistsWithMedia(MediaFileType mediaType, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of Playlists for %s (from=%s, count=%s) [%s]",
                new Object[] { mediaType, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount), accessGroup }));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The id and repository_id columns are qualified with playlist so they stay
            // unambiguous if the access-group fragment joins another table. They are aliased back
            // to the labels that initPlaylist reads. The SQL pieces are joined with no separators
            // of their own, so each helper's string has to carry whatever spacing its neighbours
            // need.
            ps = con.prepareStatement("SELECT playlist.id as id, file_types, title, file_path, date_updated, playlist.repository_id as repository_id,all_items_found FROM playlist "
                    + accessGroupTable(accessGroup) + "WHERE LOCATE(?,file_types) > 0 "
                    + accessGroupConditionForPlaylist(accessGroup) + "ORDER BY title "
                    + paginationQuery(startingIndex, requestedCount));
            // mediaType must not be null, because toString is called on it to bind the search
            // text.
            ps.setString(1, mediaType.toString());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of Playlists for %s", new Object[] { mediaType }), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public int getPlaylistsWithMediaCount(MediaFileType mediaType, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of playlists for %s [%s]", new Object[] { mediaType, accessGroup }));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // This query uses the same tables and filter as retrievePlaylistsWithMedia, with no
            // ordering or paging, so the count matches the full result before paging.
            ps = con.prepareStatement("SELECT COUNT(playlist.id) as c FROM playlist " + accessGroupTable(accessGroup)
                    + "WHERE LOCATE(?,file_types) > 0" + accessGroupConditionForPlaylist(accessGroup));
            ps.setString(1, mediaType.toString());
            ResultSet rs = ps.executeQuery();
            // If the query returns no row, the count is taken as 0.
            if (!rs.next()) {
                return 0;
            }
            Integer count = Integer.valueOf(rs.getInt("c"));
            return count.intValue();
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of playlists", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    private void deletePlaylist(Connection con, final Long playlistId) {
        try {
            new JdbcExecutor<Integer>() {
                protected PreparedStatement processStatement(Connection con) throws SQLException {
                    // This removes only the playlist row; the delete method clears the items
                    // first.
                    PreparedStatement ps = con.prepareStatement("DELETE FROM playlist WHERE id = ?");
                    ps.setLong(1, playlistId.longValue());
                    ps.executeUpdate();
                    return ps;
                }
            }.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete Playlist with id = %s", new Object[] { playlistId }), e);
        }
    }

    protected Playlist mapSingleResult(ResultSet rs) throws SQLException {
        // Only the first row is mapped. Any further rows are ignored, and null is returned when
        // there are none.
        if (rs.next()) {
            return initPlaylist(rs);
        }
        return null;
    }

    /**
     * Each row becomes one Playlist in result-set order. An empty result gives an empty list,
     * never null.
     */
    protected List<Playlist> mapResultSet(ResultSet rs) throws SQLException {
        List<Playlist> result = new ArrayList<>();
        while (rs.next()) {
            result.add(initPlaylist(rs));
        }
        return result;
    }

    private Playlist initPlaylist(ResultSet rs) throws SQLException {
        // Columns are read by label, so every query passed here must expose id, title, file_path,
        // file_types, all_items_found, repository_id and date_updated. A SQL NULL id would read as
        // 0.
        Long id = Long.valueOf(rs.getLong("id"));
        String title = rs.getString("title");
        String filePath = rs.getString("file_path");
        String fileTypesCSV = rs.getString("file_types");
        boolean allItemsFound = rs.getBoolean("all_items_found");
        Long repositoryId = JdbcUtils.getLongFromResultSet(rs, "repository_id");
        // java.sql.Timestamp extends java.util.Date, so the timestamp is stored as is.
        Date dateUpdated = rs.getTimestamp("date_updated");
        Playlist playlist = new Playlist(title, MediaFileType.parseMediaFileTypesFromString(fileTypesCSV), filePath, dateUpdated,
                repositoryId);
        // The constructor takes neither the id nor the all-items-found flag, so both are set
        // afterwards.
        playlist.setId(id);
        playlist.setAllItemsFound(allItemsFound);
        return playlist;
    }
}

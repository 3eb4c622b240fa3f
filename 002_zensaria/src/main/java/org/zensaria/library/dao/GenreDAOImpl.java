/*
 * Reads and writes genre rows over JDBC. It can create a genre by name, read or delete one by id,
 * look one up by name regardless of case, count the media items in a genre, and list or count the
 * genres that have media items of a given file type. Apart from delete and update, each database
 * method takes its own connection from DatabaseManager and prepares one statement. In finally it
 * closes the statement and releases the connection, and any SQLException comes out wrapped in
 * PersistenceException. Rows become Genre objects through mapSingleResult or mapResultSet, which
 * share initGenre. retrieveGenres and getGenreCount use the same join and filter, so the count is
 * the total across the list's pages.
 */
package org.zensaria.library.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.JdbcExecutor;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.Genre;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenreDAOImpl extends AbstractDao implements GenreDAO {
    private static final Logger log = LoggerFactory.getLogger(GenreDAOImpl.class);

    @Override
    public long create(Genre newInstance) throws InvalidArgumentException, PersistenceException {
        // Validation runs before a connection is taken, so a null Genre, or a name that
        // ObjectValidator.isEmpty rejects, fails at once with InvalidArgumentException and never
        // reaches the database.
        if (newInstance == null || ObjectValidator.isEmpty(newInstance.getName())) {
            throw new InvalidArgumentException("Cannot create Genre. Required data is missing.");
        }
        log.debug(String.format("Creating a new Genre (name = %s)", newInstance.getName()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // RETURN_GENERATED_KEYS is what lets retrieveGeneratedID read the new row's id
            // afterwards; without it the driver need not hand back the key.
            ps = con.prepareStatement("INSERT INTO genre (name) VALUES (?)", Statement.RETURN_GENERATED_KEYS);
            // The 128 limit must stay equal to the one findGenreByName applies, or a long name
            // could be stored in one form and searched for in another.
            ps.setString(1, JdbcUtils.trimToMaxLength(newInstance.getName(), 128));
            ps.executeUpdate();
            // The key is read here, inside try, because the finally block closes the statement
            // that carries it.
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create Genre with name %s", newInstance.getName()), e);
        } finally {
            // Runs on success and on failure alike, and the statement is closed before its
            // connection is released.
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void delete(final Long id) throws PersistenceException {
        log.debug(String.format("Deleting a Genre (id = %s)", id));

        try {
            new JdbcExecutor<Integer>() {
                @Override
                protected PreparedStatement processStatement(Connection con) throws SQLException {
                    PreparedStatement ps = con.prepareStatement("DELETE FROM genre WHERE id = ?");
                    ps.setLong(1, id);
                    ps.executeUpdate();
                    return ps;
                }
            }.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete Genre with id = %s", id), e);
        }
    }

    @Override
    public Genre read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a Genre (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, name FROM genre where id = ?");
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            // An id with no row gives null, not an exception.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Genre with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void update(Genre transientObject) throws InvalidArgumentException, PersistenceException {
        // Always throws, and the exception is unchecked, so it is neither of the declared
        // InvalidArgumentException or PersistenceException.
        throw new UnsupportedOperationException("Genre update is not supported");
    }

    @Override
    public Genre findGenreByName(String name) {
        log.debug(String.format("Reading a Genre (name = %s)", name));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Both sides are lowercased, the column in SQL and the argument in Java, so the match
            // ignores case. The name is cut as create cuts it.
            ps = con.prepareStatement("SELECT id, name FROM genre where lower(name) = ?");
            ps.setString(1, StringUtils.localeSafeToLowercase(JdbcUtils.trimToMaxLength(name, 128)));
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is used; if two stored names differ only in case, which
            // one comes first depends on the database's row order.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Genre with name = %s", name), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public int getNumberOfMediaItems(Long genreId) {
        log.debug(String.format("Getting number of media items for genre %s", genreId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Counting media_item.id over the join gives one per item whose genre_id is the given
            // id, so a genre with no items yields a single row holding 0.
            ps = con.prepareStatement("SELECT count(media_item.id) as items from media_item, genre WHERE media_item.genre_id = genre.id AND genre.id = ?");
            ps.setLong(1, genreId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            Integer count = rs.getInt("items");
            return count.intValue();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot get number of media items for genre: %s ", genreId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public List<Genre> retrieveGenres(MediaFileType fileType, int startingIndex, int requestedCount,
            boolean filterOutSeries) {
        log.debug(String.format("Retrieving list of genres for %s (from=%s, count=%s)", new Object[]{fileType, Integer.valueOf(startingIndex), Integer.valueOf(requestedCount)}));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The join yields one row per media item, and DISTINCT folds them to one per genre, so
            // a genre with three items of this file type appears once. Sorting by lower(name)
            // keeps case out of the order, so successive pages from paginationQuery follow one
            // alphabetical sequence. The text from seriesContentTypeCondition sits directly before
            // ORDER BY, so when it is not empty it must end in whitespace.
            ps = con.prepareStatement("SELECT DISTINCT(genre.id) as id, genre.name as name FROM genre, media_item " + "WHERE media_item.genre_id = genre.id " + "AND media_item.file_type = ? " + seriesContentTypeCondition(filterOutSeries) + "ORDER BY lower(genre.name) " + paginationQuery(startingIndex, requestedCount));
            // fileType must be non-null; it is bound by its toString() text against
            // media_item.file_type.
            ps.setString(1, fileType.toString());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of genres for %s", new Object[]{fileType}), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public int getGenreCount(MediaFileType fileType, boolean filterOutSeries) {
        log.debug(String.format("Retrieving number of genres for %s", new Object[]{fileType}));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // This is the same join and filter as retrieveGenres, without paging, counting
            // distinct genre ids. Here the condition text follows the placeholder with no space,
            // so when it is not empty it must start with whitespace.
            ps = con.prepareStatement("SELECT COUNT(DISTINCT(genre.id)) as c FROM genre, media_item " + "WHERE media_item.genre_id = genre.id " + "AND media_item.file_type = ?" + seriesContentTypeCondition(filterOutSeries));
            ps.setString(1, fileType.toString());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }

            Integer count = rs.getInt("c");
            return count.intValue();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of genres for %s", new Object[]{fileType}), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Reads at most one row: the first if there is one, else null.
     */
    protected Genre mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return initGenre(rs);
        }
        return null;
    }

    /**
     * Builds the list in result order; an empty result gives an empty list, never null.
     */
    protected List<Genre> mapResultSet(ResultSet rs) throws SQLException {
        List<Genre> result = new ArrayList<Genre>();
        while (rs.next()) {
            result.add(initGenre(rs));
        }
        return result;
    }

    /**
     * Expects columns named id and name, which each SELECT in this class provides, the DISTINCT
     * query through its aliases.
     */
    private Genre initGenre(ResultSet rs) throws SQLException {
        Long id = Long.valueOf(rs.getLong("id"));
        String name = rs.getString("name");

        Genre genre = new Genre(name);
        genre.setId(id);
        return genre;
    }
}

/*
 * Stores and queries music albums over JDBC, building each SQL string from fixed text plus
 * fragments from the inherited helpers paginationQuery, accessGroupTable,
 * accessGroupConditionForMediaItem, randomFunction and createSortName. Every read passes its rows
 * through mapSingleResult or mapResultSet into initMusicAlbum, which looks columns up by the
 * labels id, title and sort_title, so any query feeding them must expose those labels. Most Count
 * methods repeat the WHERE clause of their list partner without the paging clause, so a caller can
 * size pages from the count. Every SQLException is rethrown as PersistenceException with the
 * failing arguments in its message, and create and delete are the only methods that change rows,
 * since update always throws.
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
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicAlbum;
import org.zensaria.library.entities.Person;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Music albums. The album artist is a person_role row with role ALBUM_ARTIST pointing at the album;
 * track roles (artist, composer) point at the album's media items. Each method takes its own
 * connection and releases it in finally. The methods with a max argument page inside the first
 * max rows, and their counts never exceed max.
 */
public class MusicAlbumDAOImpl extends AbstractSortableItemDao implements MusicAlbumDAO {
    /**
     * Each public method logs its arguments here at debug level before it takes a connection.
     */
    private static final Logger log = LoggerFactory.getLogger(MusicAlbumDAOImpl.class);

    /**
     * Person names are cut to this many characters and then lowercased before comparison, in
     * findAlbum and in both name-based track role methods.
     */
    private static final int PERSON_NAME_MAX_LENGTH = 256;

    /**
     * Rejects a null album, or one whose title ObjectValidator.isEmpty reports as empty, before
     * any connection is taken. The value returned is the database-generated key; the MusicAlbum
     * passed in is not given that id by this method.
     */
    @Override
    public long create(MusicAlbum newInstance) throws InvalidArgumentException, PersistenceException {
        if (newInstance == null || ObjectValidator.isEmpty(newInstance.getTitle())) {
            throw new InvalidArgumentException("Cannot create MusicAlbum. Required data is missing.");
        }
        log.debug(String.format("Creating a new MusicAlbum (title = %s)", newInstance.getTitle()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // RETURN_GENERATED_KEYS lets JdbcUtils.retrieveGeneratedID read the new row's key back
            // from this statement; without it the driver need not expose the key.
            ps = con.prepareStatement("INSERT INTO music_album (title, sort_title) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
            // The title and the sort title that createSortName derives from it are both cut to
            // MediaItem.TITLE_MAX_LENGTH, and findAlbum cuts its search title the same way, so an
            // over-long title still matches its own shortened stored form.
            ps.setString(1, JdbcUtils.trimToMaxLength(newInstance.getTitle(), MediaItem.TITLE_MAX_LENGTH));
            ps.setString(2, JdbcUtils.trimToMaxLength(createSortName(newInstance.getTitle()), MediaItem.TITLE_MAX_LENGTH));
            ps.executeUpdate();
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create MusicAlbum with title %s", newInstance.getTitle()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns null when no row has the id, because mapSingleResult yields null on an empty result.
     * setLong unboxes the id, so a null id raises NullPointerException, which the SQLException
     * handler does not catch.
     */
    @Override
    public MusicAlbum read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a MusicAlbum (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, title, sort_title FROM music_album WHERE id = ?");
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read MusicAlbum with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void update(MusicAlbum transientObject) throws InvalidArgumentException, PersistenceException {
        // Always throws. Albums are only ever created and deleted through this DAO.
        throw new UnsupportedOperationException("MusicAlbum update is not supported");
    }

    /**
     * The update count is ignored, so deleting an id that has no row completes without error. A
     * null id fails with NullPointerException at setLong, as in read.
     */
    @Override
    public void delete(Long id) throws PersistenceException {
        log.debug(String.format("Deleting a MusicAlbum (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM music_album WHERE id = ?");
            ps.setLong(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete MusicAlbum with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Title and artist are compared ignoring case. A null or empty artist only matches albums that
     * have no album artist, so the same title under different album artists gives separate albums.
     */
    @Override
    public MusicAlbum findAlbum(String title, String albumArtistName) {
        log.debug(String.format("Reading a MusicAlbum (title = %s, album artist = %s)", title, albumArtistName));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Truncation comes before lowercasing, in the same order used for artist names below.
            // Both sides of each comparison are lowercased, the argument here and the column
            // through lower() in SQL, which makes the title and artist matches case-insensitive.
            String lowerTitle = StringUtils.localeSafeToLowercase(JdbcUtils.trimToMaxLength(title, MediaItem.TITLE_MAX_LENGTH));
            if (ObjectValidator.isNotEmpty(albumArtistName)) {
                // The aliases give this joined query the labels id, title and sort_title that
                // initMusicAlbum reads. An album matches when any one of its ALBUM_ARTIST rows
                // points at a person whose lowercased name equals the argument.
                ps = con.prepareStatement("SELECT music_album.id AS id, music_album.title AS title, music_album.sort_title AS sort_title FROM music_album, person_role, person "
                        + "WHERE lower(music_album.title) = ? AND person_role.music_album_id = music_album.id AND person_role.role_type = ? "
                        + "AND person.id = person_role.person_id AND lower(person.name) = ? ORDER BY music_album.id");
                ps.setString(1, lowerTitle);
                ps.setString(2, Person.RoleType.ALBUM_ARTIST.name());
                ps.setString(3, StringUtils.localeSafeToLowercase(JdbcUtils.trimToMaxLength(albumArtistName, PERSON_NAME_MAX_LENGTH)));
            } else {
                ps = con.prepareStatement("SELECT id, title, sort_title FROM music_album WHERE lower(title) = ? "
                        + "AND NOT EXISTS (SELECT person_role.id FROM person_role WHERE person_role.music_album_id = music_album.id AND person_role.role_type = ?) ORDER BY id");
                ps.setString(1, lowerTitle);
                ps.setString(2, Person.RoleType.ALBUM_ARTIST.name());
            }
            // Both branches end in ORDER BY id and mapSingleResult reads only the first row, so
            // when several albums match, the one with the lowest id is returned.
            ResultSet rs = ps.executeQuery();
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read MusicAlbum with title = %s and album artist = %s", title, albumArtistName), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Counts every media item of the album, with no access group filter.
     */
    @Override
    public int getNumberOfTracks(Long albumId) {
        log.debug(String.format("Getting number of tracks of music album %s", albumId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // COUNT yields one row even for an album with no media items, giving 0, so the
            // rs.next() guard below is only a fallback. A null albumId fails with
            // NullPointerException at setLong.
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM media_item WHERE album_id = ?");
            ps.setLong(1, albumId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot get number of tracks of music album %s", albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<MusicAlbum> retrieveAllMusicAlbums(int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of all music albums (from=%s, count=%s)", startingIndex, requestedCount));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Ordering on lower(sort_title) ignores case, and the trailing id makes the order
            // total. Albums that share a sort title therefore keep fixed positions, and
            // consecutive pages neither repeat nor skip them.
            ps = con.prepareStatement("SELECT id, title, sort_title FROM music_album ORDER BY lower(sort_title), id " + paginationQuery(startingIndex, requestedCount));
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of all music albums", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveAllMusicAlbumsCount() {
        log.debug("Retrieving number of all music albums");
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Has no WHERE clause, matching retrieveAllMusicAlbums, so the count equals the number
            // of rows that list pages through.
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM music_album");
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of all music albums", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Albums ordered by the most recent view of any of their tracks, newest first.
     */
    @Override
    public List<MusicAlbum> retrieveLastViewedMusicAlbums(int max, int startingIndex, int requestedCount, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving list of last viewed music albums (max=%s, from=%s, count=%s) [%s]", max, startingIndex, requestedCount,
                accessGroup));
        // Clamps the page to the first max rows. With max = 50, startingIndex = 40 and
        // requestedCount = 20, count = min(20, 10) = 10. With startingIndex = 50 or more, count is
        // zero or negative and an empty list comes back without touching the database.
        int count = Math.min(requestedCount, max - startingIndex);
        if (count <= 0) {
            return new ArrayList<MusicAlbum>();
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Tracks with a null last_viewed_date drop out before grouping, so an album appears
            // only once a track the access group admits has been viewed, and lv is the latest such
            // view. Grouping on the three selected album columns gives one row per album.
            // initMusicAlbum ignores the extra lv column, and id breaks ties between equal view
            // times. The access group fragments sit directly before WHERE and GROUP BY, so a
            // non-empty fragment needs its own separating spaces.
            ps = con.prepareStatement("SELECT music_album.id AS id, music_album.title AS title, music_album.sort_title AS sort_title, MAX(media_item.last_viewed_date) AS lv FROM music_album, media_item "
                    + accessGroupTable(accessGroup) + "WHERE media_item.album_id = music_album.id AND media_item.last_viewed_date IS NOT NULL "
                    + accessGroupConditionForMediaItem(accessGroup) + "GROUP BY music_album.id, music_album.title, music_album.sort_title ORDER BY lv DESC, id "
                    + paginationQuery(startingIndex, count));
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of last viewed music albums", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveLastViewedMusicAlbumsCount(int max, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of last viewed music albums (max=%s) [%s]", max, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Counts distinct album ids of viewed tracks under the same access group filter. The
            // album_id IS NOT NULL test leaves out tracks with no album, as the join with
            // music_album does in the list query. Here the condition fragment follows NULL
            // directly, with no space between them.
            ps = con.prepareStatement("SELECT COUNT(DISTINCT media_item.album_id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.album_id IS NOT NULL AND media_item.last_viewed_date IS NOT NULL" + accessGroupConditionForMediaItem(accessGroup));
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            // Caps the total to match the list's clamp. With 120 viewed albums and max = 50 it
            // reports 50, so a pager never asks past row 50.
            return Math.min(max, rs.getInt("c"));
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of last viewed music albums", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<MusicAlbum> retrieveMusicAlbumsForAlbumArtist(Long personId, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music albums for album artist %s (from=%s, count=%s)", personId, startingIndex, requestedCount));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // EXISTS, unlike a join, lists an album once even if the person holds several
            // ALBUM_ARTIST rows for it. The binding order is role first and person id second, the
            // reverse of the track role queries below. A null personId fails with
            // NullPointerException at setLong.
            ps = con.prepareStatement("SELECT id, title, sort_title FROM music_album WHERE EXISTS (SELECT person_role.id FROM person_role "
                    + "WHERE person_role.music_album_id = music_album.id AND person_role.role_type = ? AND person_role.person_id = ?) ORDER BY lower(sort_title), id "
                    + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, Person.RoleType.ALBUM_ARTIST.name());
            ps.setLong(2, personId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music albums for album artist %s", personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveMusicAlbumsForAlbumArtistCount(Long personId) {
        log.debug(String.format("Retrieving number of music albums for album artist %s", personId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Uses the same EXISTS test as the list, so the count equals the number of rows that
            // list pages through.
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM music_album WHERE EXISTS (SELECT person_role.id FROM person_role "
                    + "WHERE person_role.music_album_id = music_album.id AND person_role.role_type = ? AND person_role.person_id = ?)");
            ps.setString(1, Person.RoleType.ALBUM_ARTIST.name());
            ps.setLong(2, personId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music albums for album artist %s", personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Albums holding at least one track on which the person has the role.
     */
    @Override
    public List<MusicAlbum> retrieveMusicAlbumsForTrackRole(Long personId, Person.RoleType role, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music albums for %s %s (from=%s, count=%s)", role, personId, startingIndex, requestedCount));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The subquery goes from album to media_item to person_role, so an album appears once
            // however many of its tracks carry the role. The binding order is person id first and
            // role second. No access group fragment is added, so every track of the album is
            // considered.
            ps = con.prepareStatement("SELECT id, title, sort_title FROM music_album WHERE EXISTS (SELECT media_item.id FROM media_item, person_role "
                    + "WHERE media_item.album_id = music_album.id AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ?) "
                    + "ORDER BY lower(sort_title), id " + paginationQuery(startingIndex, requestedCount));
            ps.setLong(1, personId);
            ps.setString(2, role.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music albums for %s %s", role, personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveMusicAlbumsForTrackRoleCount(Long personId, Person.RoleType role) {
        log.debug(String.format("Retrieving number of music albums for %s %s", role, personId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Repeats the list's subquery unchanged, so the count counts albums, not matching
            // tracks.
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM music_album WHERE EXISTS (SELECT media_item.id FROM media_item, person_role "
                    + "WHERE media_item.album_id = music_album.id AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ?)");
            ps.setLong(1, personId);
            ps.setString(2, role.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music albums for %s %s", role, personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * As above, with the person given by name (compared ignoring case).
     */
    @Override
    public List<MusicAlbum> retrieveMusicAlbumsForTrackRole(String personName, Person.RoleType role, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music albums for %s %s (from=%s, count=%s)", role, personName, startingIndex, requestedCount));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Matches through person.name rather than an id, so every person row whose lowercased
            // name equals the argument qualifies. Two person rows that differ only in letter case
            // are both counted.
            ps = con.prepareStatement("SELECT id, title, sort_title FROM music_album WHERE EXISTS (SELECT media_item.id FROM media_item, person_role, person "
                    + "WHERE media_item.album_id = music_album.id AND person_role.media_item_id = media_item.id AND person.id = person_role.person_id "
                    + "AND lower(person.name) = ? AND person_role.role_type = ?) ORDER BY lower(sort_title), id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, StringUtils.localeSafeToLowercase(JdbcUtils.trimToMaxLength(personName, PERSON_NAME_MAX_LENGTH)));
            ps.setString(2, role.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music albums for %s %s", role, personName), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveMusicAlbumsForTrackRoleCount(String personName, Person.RoleType role) {
        log.debug(String.format("Retrieving number of music albums for %s %s", role, personName));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM music_album WHERE EXISTS (SELECT media_item.id FROM media_item, person_role, person "
                    + "WHERE media_item.album_id = music_album.id AND person_role.media_item_id = media_item.id AND person.id = person_role.person_id "
                    + "AND lower(person.name) = ? AND person_role.role_type = ?)");
            // Bound exactly as in the list method above, so the count stays consistent with the
            // albums it pages through.
            ps.setString(1, StringUtils.localeSafeToLowercase(JdbcUtils.trimToMaxLength(personName, PERSON_NAME_MAX_LENGTH)));
            ps.setString(2, role.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music albums for %s %s", role, personName), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Each call draws a new random order, so consecutive pages are independent draws.
     */
    @Override
    public List<MusicAlbum> retrieveRandomAlbums(int max, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of random music albums (max=%s, from=%s, count=%s)", max, startingIndex, requestedCount));
        // Applies the same clamp as the last-viewed list. With max = 100, startingIndex = 90 and
        // requestedCount = 25, count = min(25, 10) = 10 rows.
        int count = Math.min(requestedCount, max - startingIndex);
        if (count <= 0) {
            return new ArrayList<MusicAlbum>();
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // randomFunction() is the only ORDER BY term, with no id tie-breaker, so a later page
            // may repeat albums from an earlier one, and a row's position means nothing from one
            // call to the next.
            ps = con.prepareStatement("SELECT id, title, sort_title FROM music_album ORDER BY " + randomFunction() + " " + paginationQuery(startingIndex, count));
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of random music albums", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveRandomAlbumsCount(int max) {
        log.debug(String.format("Retrieving number of random music albums (max=%s)", max));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM music_album");
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            // Caps the total at max. With 30 albums and max = 100 it reports 30, and with 300
            // albums it reports 100.
            return Math.min(max, rs.getInt("c"));
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of random music albums", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Reads at most one row, leaving any further matches unread, and returns null when the result
     * is empty.
     */
    protected MusicAlbum mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return initMusicAlbum(rs);
        }
        return null;
    }

    /**
     * Returns an empty list, never null, when the result set has no rows.
     */
    protected List<MusicAlbum> mapResultSet(ResultSet rs) throws SQLException {
        List<MusicAlbum> result = new ArrayList<MusicAlbum>();
        while (rs.next()) {
            result.add(initMusicAlbum(rs));
        }
        return result;
    }

    /**
     * Reads columns by label, so every query mapped here must expose id, title and sort_title
     * under exactly those names. Extra columns, such as lv in the last-viewed query, are ignored.
     */
    private MusicAlbum initMusicAlbum(ResultSet rs) throws SQLException {
        Long id = Long.valueOf(rs.getLong("id"));
        String title = rs.getString("title");
        String sortTitle = rs.getString("sort_title");

        // The sort title is taken as stored in the row; createSortName is not applied again here.
        MusicAlbum album = new MusicAlbum(title);
        album.setId(id);
        album.setSortTitle(sortTitle);
        return album;
    }
}

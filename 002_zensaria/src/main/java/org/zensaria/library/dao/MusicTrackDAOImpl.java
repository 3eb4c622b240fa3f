/*
 * Stores, loads and lists audio tracks kept as rows of the media_item table, marked by file_type
 * AUDIO. create and update share setTrackValues to bind the writable columns, and every read path
 * passes its result rows through mapSingleResult or mapResultSet into initMusicTrack, which relies
 * on the aliased labels of TRACK_COLUMNS. Listing queries come in pairs: a paged list and a count
 * built on the same FROM and WHERE, so a caller can ask for the total and then page through the
 * same rows. SQL text for access-group filtering, paging and random order comes from inherited
 * helpers and is spliced into each statement, while ids, role names and initials are bound as
 * parameters. No state is kept between calls apart from the logger.
 */
package org.zensaria.library.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.dlna.AudioContainer;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.MusicTrack;
import org.zensaria.library.entities.Person;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Music track rows in the shared media_item table. Every list and count pins file_type to AUDIO.
 * All selected columns are qualified and aliased, so the labels read by initMusicTrack stay
 * unambiguous when a query joins person_role, playlist_item or the access group table. Each method
 * takes its own connection and releases it in finally.
 */
public class MusicTrackDAOImpl extends AbstractSortableItemDao implements MusicTrackDAO {
    /**
     * Shared by all instances; every call here writes only debug-level lines that echo its
     * arguments.
     */
    private static final Logger log = LoggerFactory.getLogger(MusicTrackDAOImpl.class);

    /**
     * The columns initMusicTrack reads, with the labels it reads them by.
     */
    private static final String TRACK_COLUMNS = "media_item.id AS id, media_item.title AS title, media_item.sort_title AS sort_title, media_item.file_size AS file_size, "
            + "media_item.file_name AS file_name, media_item.file_path AS file_path, media_item.folder_id AS folder_id, media_item.repository_id AS repository_id, "
            + "media_item.container AS container, media_item.creation_date AS creation_date, media_item.description AS description, media_item.cover_image_id AS cover_image_id, "
            + "media_item.last_viewed_date AS last_viewed_date, media_item.number_viewed AS number_viewed, media_item.bookmark AS bookmark, media_item.dirty AS dirty, "
            + "media_item.album_id AS album_id, media_item.duration AS duration, media_item.genre_id AS genre_id, media_item.track_number AS track_number, "
            + "media_item.disc_number AS disc_number, media_item.release_year AS release_year, media_item.bitrate AS bitrate, media_item.channels AS channels, "
            + "media_item.sample_frequency AS sample_frequency ";

    /**
     * Inserts a new audio row and returns the key the database generated for it. file_type is
     * bound first as AUDIO and setTrackValues fills parameters 2 to 22, so the column list and the
     * 22 placeholders must stay in step with that helper. last_viewed_date, number_viewed and
     * bookmark are not listed, so a fresh row gets whatever defaults the table declares for them.
     */
    @Override
    public long create(MusicTrack newInstance) throws InvalidArgumentException, PersistenceException {
        // File name and path are the only fields checked; a track without a title is accepted.
        if (newInstance == null || ObjectValidator.isEmpty(newInstance.getFileName()) || newInstance.getFilePath() == null) {
            throw new InvalidArgumentException("Cannot create MusicTrack. Required data is missing.");
        }
        log.debug(String.format("Creating a new MusicTrack (name = %s)", newInstance.getTitle()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // RETURN_GENERATED_KEYS is needed so JdbcUtils.retrieveGeneratedID can read the new id
            // back from this same statement after executeUpdate.
            ps = con.prepareStatement("INSERT INTO media_item (file_type, title, sort_title, file_size, file_name, file_path, folder_id, repository_id, container, creation_date, description, cover_image_id, dirty, "
                    + "album_id, duration, genre_id, track_number, disc_number, release_year, bitrate, channels, sample_frequency) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, MediaFileType.AUDIO.name());
            // Starts at index 2 because index 1 holds file_type; the helper returns 23 here, one
            // past the last placeholder.
            setTrackValues(ps, 2, newInstance);
            ps.executeUpdate();
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            // Any SQL failure, a constraint violation included, is rethrown as
            // PersistenceException with the original as cause; the finally block still closes the
            // statement and returns the connection.
            throw new PersistenceException(String.format("Cannot create MusicTrack with name %s", newInstance.getTitle()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Looks up one row by id and maps it, or returns null when no row matches. The query does not
     * test file_type, so a row of any media type with that id is mapped as a MusicTrack, and a
     * stored container name that is not an AudioContainer constant makes initMusicTrack throw.
     */
    @Override
    public MusicTrack read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a MusicTrack (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item WHERE media_item.id = ?");
            // Unboxing a null id throws NullPointerException here before any query runs, so
            // callers must pass a value.
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            // The ResultSet is not closed separately; closing the statement in finally closes it
            // as well, as JDBC specifies.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read MusicTrack with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Rewrites the stored columns from the entity. Last viewed date, view count and bookmark are
     * not written, so playback bookkeeping survives a metadata update.
     */
    @Override
    public void update(MusicTrack transientObject) throws InvalidArgumentException, PersistenceException {
        // Unlike create, an id is required, because it is bound into the WHERE clause after the
        // shared columns.
        if (transientObject == null || transientObject.getId() == null || ObjectValidator.isEmpty(transientObject.getFileName())
                || transientObject.getFilePath() == null) {
            throw new InvalidArgumentException("Cannot update MusicTrack. Required data is missing.");
        }
        log.debug(String.format("Updating MusicTrack (id = %s)", transientObject.getId()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // file_type is not in the SET list and the WHERE clause matches on id alone, so the
            // row keeps its stored type, and an id with no row updates nothing without raising an
            // error.
            ps = con.prepareStatement("UPDATE media_item SET title = ?, sort_title = ?, file_size = ?, file_name = ?, file_path = ?, folder_id = ?, repository_id = ?, container = ?, creation_date = ?, description = ?, cover_image_id = ?, dirty = ?, "
                    + "album_id = ?, duration = ?, genre_id = ?, track_number = ?, disc_number = ?, release_year = ?, bitrate = ?, channels = ?, sample_frequency = ? WHERE id = ?");
            // Binding starts at 1 and setTrackValues returns 22, the position of the trailing id
            // placeholder; a column added to the helper shifts this index by itself, but the SQL
            // text must gain its "= ?" at the matching position.
            int index = setTrackValues(ps, 1, transientObject);
            ps.setLong(index, transientObject.getId());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update MusicTrack with id %s", transientObject.getId()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Removes the row with this id whatever its file_type; a missing id deletes nothing and raises
     * no error. Rows in other tables that point at it, such as person_role or playlist_item
     * entries, are not touched by this statement.
     */
    @Override
    public void delete(Long id) throws PersistenceException {
        log.debug(String.format("Deleting a MusicTrack (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM media_item WHERE id = ?");
            ps.setLong(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete MusicTrack with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists tracks credited to a person in the ARTIST role by joining person_role on
     * media_item_id. Results are ordered case-insensitively by sort title with id as a
     * tie-breaker, so tracks with equal sort titles keep a fixed relative order and do not shift
     * between pages. Each matching person_role row yields one result row.
     */
    @Override
    public List<MusicTrack> retrieveMusicTracksForArtist(Long artistId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music tracks for artist %s (from=%s, count=%s) [%s]", artistId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The access-group helpers contribute raw SQL text to the FROM list and to the WHERE
            // clause; only file type, artist id and role are bound as parameters.
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item, person_role " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            // file_type is the first parameter in every list and count query here, bound from
            // MediaFileType.AUDIO by its enum name.
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, artistId);
            // The role is fixed to ARTIST; retrieveMusicTracksForTrackRoleAndAlbum is the variant
            // that takes the role as an argument.
            ps.setString(3, Person.RoleType.ARTIST.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music tracks for artist %s", artistId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Counts the rows the artist list pages through, with the same joins and filters but no ORDER
     * BY or paging.
     */
    @Override
    public int retrieveMusicTracksForArtistCount(Long artistId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music tracks for artist %s [%s]", artistId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item, person_role " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, artistId);
            ps.setString(3, Person.RoleType.ARTIST.name());
            ResultSet rs = ps.executeQuery();
            // A COUNT without GROUP BY returns one row even when nothing matches, so this branch
            // covers only an empty result set; the usual zero comes from the column value.
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music tracks for artist %s", artistId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists tracks whose genre_id equals the argument, without any join, in the same title order
     * as the artist list; rows with a NULL genre_id never match an equality test.
     */
    @Override
    public List<MusicTrack> retrieveMusicTracksForGenre(Long genreId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music tracks for genre %s (from=%s, count=%s) [%s]", genreId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.genre_id = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, genreId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music tracks for genre %s", genreId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Count counterpart of the genre list, under the same filter and access-group conditions.
     */
    @Override
    public int retrieveMusicTracksForGenreCount(Long genreId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music tracks for genre %s [%s]", genreId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.genre_id = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, genreId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music tracks for genre %s", genreId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists tracks of a playlist in the order stored in playlist_item.item_order. A track entered
     * in the playlist twice yields two rows, and the count method counts both. Entries whose
     * media_item row is not AUDIO are skipped, so the returned list can be shorter than the
     * playlist.
     */
    @Override
    public List<MusicTrack> retrieveMusicTracksForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music tracks for playlist %s (from=%s, count=%s) [%s]", playlistId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item, playlist_item p " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND p.media_item_id = media_item.id AND p.playlist_id = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY p.item_order " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, playlistId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music tracks for playlist %s", playlistId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Counts playlist entries rather than distinct tracks, matching the one row per playlist_item
     * that the list query returns.
     */
    @Override
    public int retrieveMusicTracksForPlaylistCount(Long playlistId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music tracks for playlist %s [%s]", playlistId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item, playlist_item p " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND p.media_item_id = media_item.id AND p.playlist_id = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, playlistId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music tracks for playlist %s", playlistId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists tracks whose sort title begins with the given initial. The first character is
     * upper-cased in SQL but the parameter is bound as given, so the caller must pass a single
     * upper-case character: "A" matches sort titles "abba" and "Air", while "a" or "Ab" matches
     * nothing.
     */
    @Override
    public List<MusicTrack> retrieveMusicTracksForInitial(String initial, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music tracks for initial %s (from=%s, count=%s) [%s]", initial, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The NULL and LENGTH tests drop tracks without a usable sort title, the same filter
            // the initials queries use, so for the same access group every initial those queries
            // offer leads to at least one track here.
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0 AND UPPER(SUBSTR(media_item.sort_title,1,1)) = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setString(2, initial);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music tracks for initial %s", initial), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Count counterpart of the initial list; the same single upper-case character rule applies to
     * initial.
     */
    @Override
    public int retrieveMusicTracksForInitialCount(String initial, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music tracks for initial %s [%s]", initial, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0 AND UPPER(SUBSTR(media_item.sort_title,1,1)) = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setString(2, initial);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music tracks for initial %s", initial), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists the audio tracks whose folder_id equals the argument, ordered case-insensitively by
     * file name rather than sort title, with id breaking ties.
     */
    @Override
    public List<MusicTrack> retrieveMusicTracksForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music tracks for folder %s (from=%s, count=%s) [%s]", folderId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.folder_id = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.file_name), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, folderId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music tracks for folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Count counterpart of the folder list, with the same folder and access-group filter.
     */
    @Override
    public int retrieveMusicTracksForFolderCount(Long folderId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music tracks for folder %s [%s]", folderId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.folder_id = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, folderId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music tracks for folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists an album's tracks in playing order: disc number, then track number, then lower-cased
     * sort title, then id. Example: tracks at disc 1 track 2, disc 2 track 1 and disc 1 track 1
     * come back as 1/1, 1/2, 2/1. Where rows with a NULL disc or track number fall depends on the
     * database's NULL ordering.
     */
    @Override
    public List<MusicTrack> retrieveMusicTracksForAlbum(Long albumId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music tracks for album %s (from=%s, count=%s) [%s]", albumId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.album_id = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY media_item.disc_number, media_item.track_number, lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, albumId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music tracks for album %s", albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Count counterpart of the album list, with the same album and access-group filter.
     */
    @Override
    public int retrieveMusicTracksForAlbumCount(Long albumId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music tracks for album %s [%s]", albumId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.album_id = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, albumId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music tracks for album %s", albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists every audio track the access group allows, in the same title order as the artist and
     * genre lists.
     */
    @Override
    public List<MusicTrack> retrieveAllMusicTracks(AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of all music tracks (from=%s, count=%s) [%s]", startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of all music tracks", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Counts every audio track the access group allows; retrieveRandomMusicTracksCount runs the
     * same query and then caps the result.
     */
    @Override
    public int retrieveAllMusicTracksCount(AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of all music tracks [%s]", accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of all music tracks", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Lists tracks on one album credited to a person in the given role, combining the person_role
     * join with the album filter and ordering them in album play order. role must be non-null,
     * because its name() is bound as the role_type value.
     */
    @Override
    public List<MusicTrack> retrieveMusicTracksForTrackRoleAndAlbum(Long personId, Person.RoleType role, Long albumId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music tracks for %s %s and album %s (from=%s, count=%s) [%s]", role, personId, albumId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item, person_role " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ? AND media_item.album_id = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY media_item.disc_number, media_item.track_number, lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, personId);
            // Role types are matched by enum constant name, the same form the artist queries bind
            // for ARTIST.
            ps.setString(3, role.name());
            ps.setLong(4, albumId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of music tracks for %s %s and album %s", role, personId, albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Count counterpart of the role-and-album list, with identical joins and filters.
     */
    @Override
    public int retrieveMusicTracksForTrackRoleAndAlbumCount(Long personId, Person.RoleType role, Long albumId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music tracks for %s %s and album %s [%s]", role, personId, albumId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item, person_role " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ? AND media_item.album_id = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ps.setLong(2, personId);
            ps.setString(3, role.name());
            ps.setLong(4, albumId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of music tracks for %s %s and album %s", role, personId, albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Initials are the upper-cased first character of the sort title.
     */
    @Override
    public List<String> retrieveMusicTracksInitials(AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of music track initials (from=%s, count=%s) [%s]", startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // DISTINCT collapses all tracks sharing a first letter into one row and ORDER BY uses
            // the alias, so paging walks the sorted set of initials, not tracks. Example: sort
            // titles "abba", "Air" and "beck" give the two rows A and B.
            ps = con.prepareStatement("SELECT DISTINCT UPPER(SUBSTR(media_item.sort_title,1,1)) AS initial FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0 "
                    + accessGroupConditionForMediaItem(accessGroup) + "ORDER BY initial " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.AUDIO.name());
            ResultSet rs = ps.executeQuery();
            // Returns an empty list, never null, when no track qualifies.
            List<String> result = new ArrayList<String>();
            while (rs.next()) {
                result.add(rs.getString("initial"));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of music track initials", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Counts distinct initials under the same filters as the initials list; for the sort titles
     * "abba", "Air" and "beck" it returns 2.
     */
    @Override
    public int retrieveMusicTracksInitialsCount(AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of music track initials [%s]", accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(DISTINCT UPPER(SUBSTR(media_item.sort_title,1,1))) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0"
                    + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of music track initials", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Pages inside max tracks. Each call draws a new random order, so consecutive pages are
     * independent draws.
     */
    @Override
    public List<MusicTrack> retrieveRandomMusicTracks(int max, int startingIndex, int requestedCount, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving list of random music tracks (max=%s, from=%s, count=%s) [%s]", max, startingIndex, requestedCount, accessGroup));
        // Caps the page so it never reaches past max. Example: max 50, startingIndex 40,
        // requestedCount 20 gives count 10; a startingIndex of 50 or more, or a requestedCount of
        // zero, gives a count of zero or less.
        int count = Math.min(requestedCount, max - startingIndex);
        // Returns an empty list without touching the database when nothing is left inside max.
        if (count <= 0) {
            return new ArrayList<MusicTrack>();
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // randomFunction supplies the SQL for random ordering and paging is applied to that
            // shuffled order, so one track may turn up on two pages while another never appears.
            ps = con.prepareStatement("SELECT " + TRACK_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY " + randomFunction() + " " + paginationQuery(startingIndex, count));
            ps.setString(1, MediaFileType.AUDIO.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of random music tracks", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Reports how many random tracks can be paged through: the number of audio tracks the access
     * group allows, capped at max. Example: 30 tracks with max 50 gives 30, and 80 tracks gives
     * 50.
     */
    @Override
    public int retrieveRandomMusicTracksCount(int max, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of random music tracks (max=%s) [%s]", max, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.AUDIO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return Math.min(max, rs.getInt("c"));
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of random music tracks", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Binds the 21 columns shared by insert and update, in the order title, sort_title,
     * file_size, file_name, file_path, folder_id, repository_id, container, creation_date,
     * description, cover_image_id, dirty, album_id, duration, genre_id, track_number, disc_number,
     * release_year, bitrate, channels, sample_frequency. Returns the next free parameter index.
     */
    private int setTrackValues(PreparedStatement ps, int index, MusicTrack track) throws SQLException {
        // Title and sort title are cut to MediaItem.TITLE_MAX_LENGTH before binding, so an
        // over-long title is stored shortened to that length.
        ps.setString(index++, JdbcUtils.trimToMaxLength(track.getTitle(), MediaItem.TITLE_MAX_LENGTH));
        // sort_title is always recomputed from the title with createSortName; any sort title set
        // on the entity is not written, so a value loaded by initMusicTrack is overwritten with
        // the recomputed one on the next update.
        ps.setString(index++, JdbcUtils.trimToMaxLength(createSortName(track.getTitle()), MediaItem.TITLE_MAX_LENGTH));
        // The JdbcUtils setters take the boxed entity values and serve the nullable columns; plain
        // setString binds file name and path, which create and update have already checked.
        JdbcUtils.setLongValueOnStatement(ps, index++, track.getFileSize());
        ps.setString(index++, track.getFileName());
        ps.setString(index++, track.getFilePath());
        JdbcUtils.setLongValueOnStatement(ps, index++, track.getFolderId());
        JdbcUtils.setLongValueOnStatement(ps, index++, track.getRepositoryId());
        // The container is stored by enum constant name, which initMusicTrack turns back into a
        // constant with AudioContainer.valueOf.
        JdbcUtils.setStringValueOnStatement(ps, index++, track.getContainer() != null ? track.getContainer().name() : null);
        JdbcUtils.setTimestampValueOnStatement(ps, index++, track.getDate());
        JdbcUtils.setStringValueOnStatement(ps, index++, track.getDescription());
        // The entity's thumbnail id is stored in the cover_image_id column.
        JdbcUtils.setLongValueOnStatement(ps, index++, track.getThumbnailId());
        // dirty is written as 1 or 0 and read back with getBoolean, which maps those values to
        // true and false.
        ps.setInt(index++, track.isDirty() ? 1 : 0);
        JdbcUtils.setLongValueOnStatement(ps, index++, track.getAlbumId());
        JdbcUtils.setIntValueOnStatement(ps, index++, track.getDuration());
        JdbcUtils.setLongValueOnStatement(ps, index++, track.getGenreId());
        JdbcUtils.setIntValueOnStatement(ps, index++, track.getTrackNumber());
        JdbcUtils.setIntValueOnStatement(ps, index++, track.getDiscNumber());
        JdbcUtils.setIntValueOnStatement(ps, index++, track.getReleaseYear());
        JdbcUtils.setIntValueOnStatement(ps, index++, track.getBitrate());
        JdbcUtils.setIntValueOnStatement(ps, index++, track.getChannels());
        JdbcUtils.setIntValueOnStatement(ps, index++, track.getSampleFrequency());
        // One past the last bound index: 22 when binding started at 1, 23 when it started at 2.
        return index;
    }

    /**
     * Maps the first row, if any, and ignores the rest; returns null for an empty result. Expects
     * a fresh ResultSet positioned before its first row.
     */
    protected MusicTrack mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return initMusicTrack(rs);
        }
        return null;
    }

    /**
     * Maps every remaining row in query order into a new list, returning an empty list, never
     * null, when there are none.
     */
    protected List<MusicTrack> mapResultSet(ResultSet rs) throws SQLException {
        List<MusicTrack> result = new ArrayList<MusicTrack>();
        while (rs.next()) {
            result.add(initMusicTrack(rs));
        }
        return result;
    }

    /**
     * Builds a MusicTrack from the current row by the aliases in TRACK_COLUMNS, so any query
     * feeding it must select those labels; a missing label makes the getter throw SQLException.
     * The cursor is not moved here.
     */
    private MusicTrack initMusicTrack(ResultSet rs) throws SQLException {
        // getLong returns 0 for SQL NULL, so the mapped id is never null.
        Long id = Long.valueOf(rs.getLong("id"));
        String title = rs.getString("title");
        String sortTitle = rs.getString("sort_title");
        // Nullable numeric columns go through the JdbcUtils getters, while number_viewed below
        // uses plain getInt, which turns SQL NULL into 0.
        Long fileSize = JdbcUtils.getLongFromResultSet(rs, "file_size");
        String fileName = rs.getString("file_name");
        String filePath = rs.getString("file_path");
        Long folderId = JdbcUtils.getLongFromResultSet(rs, "folder_id");
        Long repositoryId = JdbcUtils.getLongFromResultSet(rs, "repository_id");
        // A NULL container stays null; an unknown name makes valueOf throw
        // IllegalArgumentException, which is not an SQLException and so passes through the
        // callers' catch blocks unwrapped instead of as PersistenceException.
        AudioContainer container = rs.getString("container") != null ? AudioContainer.valueOf(rs.getString("container")) : null;
        // getTimestamp returns a java.sql.Timestamp, which is a Date subclass, or null for SQL
        // NULL.
        Date date = rs.getTimestamp("creation_date");

        // The constructor takes the core file fields; id, sort title and the remaining columns are
        // applied with setters afterwards.
        MusicTrack track = new MusicTrack(title, container, fileName, filePath, fileSize, folderId, repositoryId, date);
        track.setId(id);
        track.setSortTitle(sortTitle);
        track.setDescription(rs.getString("description"));
        track.setThumbnailId(JdbcUtils.getLongFromResultSet(rs, "cover_image_id"));
        // These playback fields are read here but never written by create or update.
        track.setLastViewedDate(rs.getTimestamp("last_viewed_date"));
        track.setNumberViewed(Integer.valueOf(rs.getInt("number_viewed")));
        track.setBookmark(JdbcUtils.getIntFromResultSet(rs, "bookmark"));
        track.setDirty(rs.getBoolean("dirty"));
        track.setAlbumId(JdbcUtils.getLongFromResultSet(rs, "album_id"));
        track.setDuration(JdbcUtils.getIntFromResultSet(rs, "duration"));
        track.setGenreId(JdbcUtils.getLongFromResultSet(rs, "genre_id"));
        track.setTrackNumber(JdbcUtils.getIntFromResultSet(rs, "track_number"));
        track.setDiscNumber(JdbcUtils.getIntFromResultSet(rs, "disc_number"));
        track.setReleaseYear(JdbcUtils.getIntFromResultSet(rs, "release_year"));
        track.setBitrate(JdbcUtils.getIntFromResultSet(rs, "bitrate"));
        track.setChannels(JdbcUtils.getIntFromResultSet(rs, "channels"));
        track.setSampleFrequency(JdbcUtils.getIntFromResultSet(rs, "sample_frequency"));
        return track;
    }
}

/*
 * Stores, loads and lists video records in the media_item table over JDBC, turning each row into a
 * Video and each Video into bound statement parameters. Writes go through setVideoValues, which
 * binds the shared columns in one fixed order and returns the next free index, so create puts the
 * file type in front and update puts the id after. Reads select VIDEO_COLUMNS and pass the result
 * set to mapSingleResult or mapResultSet, which call initVideo once per row. Every listing method
 * has a count twin built from the same WHERE conditions, so a caller can size its pages before
 * paging. Enum values are written as their constant names and read back with valueOf.
 */
package org.zensaria.library.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.dlna.AudioCodec;
import org.zensaria.dlna.H264Profile;
import org.zensaria.dlna.SourceAspectRatio;
import org.zensaria.dlna.VideoCodec;
import org.zensaria.dlna.VideoContainer;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.entities.Person;
import org.zensaria.library.entities.Video;
import org.zensaria.library.local.ContentType;
import org.zensaria.library.local.EmbeddedSubtitles;
import org.zensaria.library.local.H264LevelType;
import org.zensaria.library.local.OnlineDBIdentifier;
import org.zensaria.library.local.metadata.MPAARating;
import org.zensaria.library.local.metadata.TransportStreamTimestamp;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.CollectionUtils;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Video rows in the shared media_item table. Every list and count pins file_type to VIDEO. All
 * selected columns are qualified and aliased, so the labels read by initVideo stay unambiguous when
 * a query joins person_role, playlist_item or the access group table. Enums are stored by name(),
 * because some of them (MPAARating) override toString. Each method takes its own connection and
 * releases it in finally. The methods with a limit page inside the first limit rows, and their
 * counts never exceed the limit.
 */
public class VideoDAOImpl extends AbstractSortableItemDao implements VideoDAO {
    private static final Logger log = LoggerFactory.getLogger(VideoDAOImpl.class);

    /**
     * Upper bounds on the characters kept for the fps, ftyp and sar text; setVideoValues trims
     * each value to its bound before binding, so longer text is cut rather than passed to the
     * column whole.
     */
    private static final int FPS_MAX_LENGTH = 16;
    private static final int FTYP_MAX_LENGTH = 32;
    private static final int SAR_MAX_LENGTH = 32;

    /**
     * The columns initVideo reads, with the labels it reads them by.
     */
    private static final String VIDEO_COLUMNS = "media_item.id AS id, media_item.title AS title, media_item.sort_title AS sort_title, media_item.file_size AS file_size, "
            + "media_item.file_name AS file_name, media_item.file_path AS file_path, media_item.folder_id AS folder_id, media_item.repository_id AS repository_id, "
            + "media_item.container AS container, media_item.creation_date AS creation_date, media_item.description AS description, media_item.cover_image_id AS cover_image_id, "
            + "media_item.last_viewed_date AS last_viewed_date, media_item.number_viewed AS number_viewed, media_item.bookmark AS bookmark, media_item.dirty AS dirty, "
            + "media_item.duration AS duration, media_item.genre_id AS genre_id, media_item.bitrate AS bitrate, media_item.audio_bitrate AS audio_bitrate, "
            + "media_item.width AS width, media_item.height AS height, media_item.mpaa_rating AS mpaa_rating, media_item.episode_number AS episode_number, "
            + "media_item.season_number AS season_number, media_item.series_id AS series_id, media_item.audio_codec AS audio_codec, media_item.video_codec AS video_codec, "
            + "media_item.audio_stream_index AS audio_stream_index, media_item.video_stream_index AS video_stream_index, media_item.channels AS channels, "
            + "media_item.fps AS fps, media_item.sample_frequency AS sample_frequency, media_item.content_type AS content_type, media_item.timestamp_type AS timestamp_type, "
            + "media_item.h264_profile AS h264_profile, media_item.h264_levels AS h264_levels, media_item.ftyp AS ftyp, media_item.sar AS sar, "
            + "media_item.video_fourcc AS video_fourcc, media_item.online_identifiers AS online_identifiers, media_item.embedded_subtitles AS embedded_subtitles, "
            + "media_item.release_year AS release_year ";

    /**
     * Inserts one row and returns its generated id. The Video passed in is not given the id;
     * callers that need it must set it from the return value.
     */
    @Override
    public long create(Video newInstance) throws InvalidArgumentException, PersistenceException {
        // File name and path are the only required fields; a null title is allowed and just logs
        // as "null". An empty string counts as a missing file name, while an empty path passes
        // because only null is rejected.
        if (newInstance == null || ObjectValidator.isEmpty(newInstance.getFileName()) || newInstance.getFilePath() == null) {
            throw new InvalidArgumentException("Cannot create Video. Required data is missing.");
        }
        log.debug(String.format("Creating a new Video (name = %s)", newInstance.getTitle()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The column list holds 40 names and the VALUES clause 40 placeholders: file_type
            // first, then the 39 columns in exactly the order setVideoValues binds them. Adding a
            // column means changing this list, the placeholder count, the UPDATE statement and
            // setVideoValues together.
            ps = con.prepareStatement("INSERT INTO media_item (file_type, title, sort_title, file_size, file_name, file_path, folder_id, repository_id, container, creation_date, description, cover_image_id, dirty, "
                    + "duration, genre_id, bitrate, audio_bitrate, width, height, mpaa_rating, episode_number, season_number, series_id, audio_codec, video_codec, audio_stream_index, video_stream_index, "
                    + "channels, fps, sample_frequency, content_type, timestamp_type, h264_profile, h264_levels, ftyp, sar, video_fourcc, online_identifiers, embedded_subtitles, release_year) "
                    + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            // file_type is set only here and is absent from the UPDATE, so a row's type is fixed
            // at insert. It is the value every list and count query in this class filters on.
            ps.setString(1, MediaFileType.VIDEO.name());
            // Binding starts at index 2 because index 1 holds the file type; setVideoValues fills
            // 2 to 40 and returns 41, which is not used here.
            setVideoValues(ps, 2, newInstance);
            ps.executeUpdate();
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            // Any SQLException, including one from reading the generated key, is wrapped so
            // callers only deal with PersistenceException. The statement and connection are still
            // released in finally.
            throw new PersistenceException(String.format("Cannot create Video with name %s", newInstance.getTitle()), e);
        } finally {
            // The statement is closed before the connection goes back, and this also closes any
            // result set it produced, as JDBC defines.
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public Video read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a Video (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // VIDEO_COLUMNS ends with a space, which is what keeps it apart from FROM here and in
            // every list query.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item WHERE media_item.id = ?");
            // The id must not be null: setLong takes a primitive, so a null Long fails unboxing
            // with a NullPointerException, which is not wrapped in PersistenceException.
            ps.setLong(1, id);
            // This query has no file_type filter, so an id of any media item is read as a Video if
            // the row exists.
            ResultSet rs = ps.executeQuery();
            // Returns null when no row matches; the result set is not closed here but goes with
            // the statement in finally.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Video with id = %s", id), e);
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
    public void update(Video transientObject) throws InvalidArgumentException, PersistenceException {
        // Same required fields as create plus a non-null id, which becomes the last parameter of
        // the WHERE clause.
        if (transientObject == null || transientObject.getId() == null || ObjectValidator.isEmpty(transientObject.getFileName())
                || transientObject.getFilePath() == null) {
            throw new InvalidArgumentException("Cannot update Video. Required data is missing.");
        }
        log.debug(String.format("Updating Video (id = %s)", transientObject.getId()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The SET list starts at title and ends at release_year, the same 39 columns and order
            // as setVideoValues, followed by the id in the WHERE clause.
            ps = con.prepareStatement("UPDATE media_item SET title = ?, sort_title = ?, file_size = ?, file_name = ?, file_path = ?, folder_id = ?, repository_id = ?, container = ?, creation_date = ?, description = ?, cover_image_id = ?, dirty = ?, "
                    + "duration = ?, genre_id = ?, bitrate = ?, audio_bitrate = ?, width = ?, height = ?, mpaa_rating = ?, episode_number = ?, season_number = ?, series_id = ?, audio_codec = ?, video_codec = ?, "
                    + "audio_stream_index = ?, video_stream_index = ?, channels = ?, fps = ?, sample_frequency = ?, content_type = ?, timestamp_type = ?, h264_profile = ?, h264_levels = ?, ftyp = ?, sar = ?, "
                    + "video_fourcc = ?, online_identifiers = ?, embedded_subtitles = ?, release_year = ? WHERE id = ?");
            // Binding starts at 1 here, so setVideoValues fills 1 to 39 and returns 40, the index
            // of the id placeholder. If a column is added to setVideoValues but not to this SET
            // list, the id lands on the wrong placeholder.
            int index = setVideoValues(ps, 1, transientObject);
            ps.setLong(index, transientObject.getId());
            // An id with no matching row updates nothing and raises no error; the update count is
            // ignored.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update Video with id %s", transientObject.getId()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void delete(Long id) throws PersistenceException {
        log.debug(String.format("Deleting a Video (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Deletes by id alone, whatever the row's file_type; deleting an id that does not
            // exist is silent.
            ps = con.prepareStatement("DELETE FROM media_item WHERE id = ?");
            // A null id fails unboxing here with a NullPointerException.
            ps.setLong(1, id);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete Video with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * TYPE_ALL lists every video, TYPE_SERIES only episodes (with a series) and TYPE_MOVIES only videos without a series.
     */
    @Override
    public List<Video> retrieveVideos(int videoType, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        // The log call runs before any connection is taken, so it records requests that later
        // fail.
        log.debug(String.format("Retrieving list of videos of type %s (from=%s, count=%s) [%s]", videoType, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The access group pieces come from the superclass: its table goes into the FROM list
            // and its condition after the WHERE terms, so both must agree on how they join
            // media_item. videoTypeCondition adds nothing for a type that is neither TYPE_SERIES
            // nor TYPE_MOVIES.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ?" + videoTypeCondition(videoType) + " " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            // Index 1 is the only placeholder in this query; the type, access group and pagination
            // parts are plain SQL text.
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of videos of type %s", videoType), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideosCount(int videoType, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of videos of type %s [%s]", videoType, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // COUNT yields a single row even when nothing matches, with c equal to 0; the
            // rs.next() guard only covers a result set with no row at all.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ?" + videoTypeCondition(videoType) + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of videos of type %s", videoType), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Video> retrieveVideosForFolder(Long folderId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        // Folder listings run the same pattern as retrieveVideos with folder_id bound at index 2.
        log.debug(String.format("Retrieving list of videos for folder %s (from=%s, count=%s) [%s]", folderId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Folder contents sort by lower(file_name) rather than sort title, then by id for a
            // stable order between pages.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.folder_id = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.file_name), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            // A null folderId fails unboxing before the query runs, so rows with no folder cannot
            // be listed through this method.
            ps.setLong(2, folderId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of videos for folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideosForFolderCount(Long folderId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of videos for folder %s [%s]", folderId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.folder_id = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, folderId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of videos for folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * In playlist order; an item listed twice in the playlist comes back twice.
     */
    @Override
    public List<Video> retrieveVideosForPlaylist(Long playlistId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        // Lists videos joined to playlist_item rows for one playlist, through the alias p.
        log.debug(String.format("Retrieving list of videos for playlist %s (from=%s, count=%s) [%s]", playlistId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // media_item is joined to playlist_item through p.media_item_id in the WHERE clause;
            // the access group table joins after p in the FROM list.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item, playlist_item p " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND p.media_item_id = media_item.id AND p.playlist_id = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY p.item_order " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, playlistId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of videos for playlist %s", playlistId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideosForPlaylistCount(Long playlistId, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of videos for playlist %s [%s]", playlistId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Counts joined playlist rows, so an item listed twice counts twice, the same as in
            // the list query.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item, playlist_item p " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND p.media_item_id = media_item.id AND p.playlist_id = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, playlistId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of videos for playlist %s", playlistId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * With filter set, episodes of series are left out.
     */
    @Override
    public List<Video> retrieveVideosForGenre(Long genreId, AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter) {
        log.debug(String.format("Retrieving list of videos for genre %s (from=%s, count=%s) [%s]", genreId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // seriesContentTypeCondition is inherited and appends its own text after the genre
            // term; a space is added before the access group condition in the list query.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.genre_id = ?" + seriesContentTypeCondition(filter) + " " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            // A null genreId fails unboxing here, so videos without a genre are not reachable
            // through this method.
            ps.setLong(2, genreId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of videos for genre %s", genreId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideosForGenreCount(Long genreId, AccessGroup accessGroup, boolean filter) {
        log.debug(String.format("Retrieving number of videos for genre %s [%s]", genreId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Same genre and filter conditions as the list, giving the total that matches it
            // across all pages.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.genre_id = ?" + seriesContentTypeCondition(filter) + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, genreId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of videos for genre %s", genreId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Video> retrieveVideosForPerson(Long personId, Person.RoleType roleType, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of videos for %s %s (from=%s, count=%s) [%s]", roleType, personId, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The join with person_role keeps only rows for this person with this role type.
            // roleType.name() must match the stored role_type text, so roleType must not be null.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item, person_role " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, personId);
            // Role type is bound as the enum constant name, the same form enums are stored in
            // elsewhere in this class.
            ps.setString(3, roleType.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of videos for %s %s", roleType, personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideosForPersonCount(Long personId, Person.RoleType roleType, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of videos for %s %s [%s]", roleType, personId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Same join and role filter as the list query; like it, the count includes a video
            // once per matching person_role row.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item, person_role " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND person_role.media_item_id = media_item.id AND person_role.person_id = ? AND person_role.role_type = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, personId);
            ps.setString(3, roleType.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of videos for %s %s", roleType, personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * A null season lists the episodes of the series that have no season number.
     */
    @Override
    public List<Video> retrieveVideosForSeriesSeason(Long seriesId, Integer season, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of videos for series %s and season %s (from=%s, count=%s) [%s]", seriesId, season, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // seasonCondition decides whether a third placeholder exists. For season 2 the text is
            // "season_number = ?" and 2 is bound at index 3; for null it is "IS NULL" and only two
            // parameters are bound.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.series_id = ? AND " + seasonCondition(season) + " " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY media_item.episode_number, lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, seriesId);
            // Binding index 3 when season is null would fail, because the IS NULL text has only
            // two placeholders.
            if (season != null) {
                ps.setInt(3, season);
            }
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of videos for series %s and season %s", seriesId, season), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideosForSeriesSeasonCount(Long seriesId, Integer season, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of videos for series %s and season %s [%s]", seriesId, season, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Same seasonCondition branch as the list, so the conditional binding below must stay
            // in step with it.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.series_id = ? AND " + seasonCondition(season) + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setLong(2, seriesId);
            // Mirrors the list method: index 3 exists only for a non-null season.
            if (season != null) {
                ps.setInt(3, season);
            }
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of videos for series %s and season %s", seriesId, season), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Video> retrieveVideosForInitial(String initial, AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter) {
        log.debug(String.format("Retrieving list of videos for initial %s (from=%s, count=%s) [%s]", initial, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Rows with a null or empty sort title are excluded before the first character is
            // taken. The initial is compared with UPPER of that character, so a sort title "alien"
            // matches "A" and a lowercase "a" passed in is compared against "A".
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0 AND UPPER(SUBSTR(media_item.sort_title,1,1)) = ?" + seriesContentTypeCondition(filter) + " " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            // The initial is bound as given; a string longer than one character never equals a
            // one-character SUBSTR and matches nothing.
            ps.setString(2, initial);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of videos for initial %s", initial), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideosForInitialCount(String initial, AccessGroup accessGroup, boolean filter) {
        log.debug(String.format("Retrieving number of videos for initial %s [%s]", initial, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Same sort title and initial conditions as the list query, so the count equals the
            // rows the list returns across all its pages.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0 AND UPPER(SUBSTR(media_item.sort_title,1,1)) = ?" + seriesContentTypeCondition(filter) + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setString(2, initial);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of videos for initial %s", initial), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Video> retrieveMoviesForReleaseYear(Integer year, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of movies for release year %s (from=%s, count=%s) [%s]", year, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // A video with no release year is never returned, since release_year = ? is not true
            // for NULL.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.series_id IS NULL AND media_item.release_year = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            // year is unboxed by setInt; a null year throws NullPointerException before the query.
            ps.setInt(2, year);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of movies for release year %s", year), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveMoviesForReleaseYearCount(Integer year, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of movies for release year %s [%s]", year, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Same movie and year conditions as the list query.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.series_id IS NULL AND media_item.release_year = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setInt(2, year);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of movies for release year %s", year), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Video> retrieveMoviesForRating(MPAARating rating, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of movies for rating %s (from=%s, count=%s) [%s]", rating, startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The rating is matched on its stored name, the same text setVideoValues writes with
            // name().
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.series_id IS NULL AND media_item.mpaa_rating = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY lower(media_item.sort_title), media_item.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            // rating.name() needs a non-null rating; there is no way to ask for movies without a
            // rating through this method.
            ps.setString(2, rating.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of movies for rating %s", rating), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveMoviesForRatingCount(MPAARating rating, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of movies for rating %s [%s]", rating, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Same movie and rating conditions as the list query.
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.series_id IS NULL AND media_item.mpaa_rating = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ps.setString(2, rating.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of movies for rating %s", rating), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Video> retrieveLastViewedVideos(int limit, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of last viewed videos (limit=%s, from=%s, count=%s) [%s]", limit, startingIndex, requestedCount, accessGroup));
        // The limit caps the whole list, not each page. With limit 20, startingIndex 15 and
        // requestedCount 10, count is min(10, 5) = 5; with startingIndex 25, count is -5.
        int count = Math.min(requestedCount, limit - startingIndex);
        // A page wholly past the limit, or a request for zero items, returns an empty list without
        // touching the database.
        if (count <= 0) {
            return new ArrayList<Video>();
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Only videos with a last viewed date appear, newest first; id DESC breaks ties
            // between equal dates so pages stay stable.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.last_viewed_date IS NOT NULL " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY media_item.last_viewed_date DESC, media_item.id DESC " + paginationQuery(startingIndex, count));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of last viewed videos", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveLastViewedVideosCount(int limit, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of last viewed videos (limit=%s) [%s]", limit, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.last_viewed_date IS NOT NULL" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            // The count is capped at the same limit: 57 viewed videos with limit 20 gives 20,
            // matching what paging through the list can reach.
            return Math.min(limit, rs.getInt("c"));
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of last viewed videos", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Video> retrieveLastAddedVideos(int limit, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of last added videos (limit=%s, from=%s, count=%s) [%s]", limit, startingIndex, requestedCount, accessGroup));
        // Same limit arithmetic as retrieveLastViewedVideos: with limit 10, startingIndex 8 and
        // requestedCount 5, count is 2.
        int count = Math.min(requestedCount, limit - startingIndex);
        if (count <= 0) {
            return new ArrayList<Video>();
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Treats a higher id as added later, so the newest rows come first; there is no date
            // column in this ordering.
            ps = con.prepareStatement("SELECT " + VIDEO_COLUMNS + "FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY media_item.id DESC " + paginationQuery(startingIndex, count));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of last added videos", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveLastAddedVideosCount(int limit, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of last added videos (limit=%s) [%s]", limit, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ?" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            // Capped at the limit like the list: 300 videos with limit 50 gives 50.
            return Math.min(limit, rs.getInt("c"));
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of last added videos", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<String> retrieveVideoInitials(AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter) {
        log.debug(String.format("Retrieving list of video initials (from=%s, count=%s) [%s]", startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Returns each distinct upper-cased first character of the sort titles, skipping null
            // and empty titles; "alien" and "Avatar" both give a single "A".
            ps = con.prepareStatement("SELECT DISTINCT UPPER(SUBSTR(media_item.sort_title,1,1)) AS initial FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0" + seriesContentTypeCondition(filter) + " " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY initial " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            List<String> result = new ArrayList<String>();
            while (rs.next()) {
                // Values are read by the alias initial, not by a column name.
                result.add(rs.getString("initial"));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of video initials", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideoInitialsCount(AccessGroup accessGroup, boolean filter) {
        log.debug(String.format("Retrieving number of video initials [%s]", accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // COUNT(DISTINCT ...) over the same expression and conditions as the list, so it
            // equals the number of initials the list returns across all pages.
            ps = con.prepareStatement("SELECT COUNT(DISTINCT UPPER(SUBSTR(media_item.sort_title,1,1))) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.sort_title IS NOT NULL AND LENGTH(media_item.sort_title) > 0" + seriesContentTypeCondition(filter) + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of video initials", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Integer> retrieveVideoReleaseYears(AccessGroup accessGroup, int startingIndex, int requestedCount, boolean filter) {
        log.debug(String.format("Retrieving list of video release years (from=%s, count=%s) [%s]", startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Distinct years, newest first; rows with no year are filtered out, so each value read
            // below is a real year.
            ps = con.prepareStatement("SELECT DISTINCT media_item.release_year AS release_year FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.release_year IS NOT NULL" + seriesContentTypeCondition(filter) + " " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY release_year DESC " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            List<Integer> result = new ArrayList<Integer>();
            while (rs.next()) {
                // getInt is safe here because the WHERE clause already excludes null years.
                result.add(Integer.valueOf(rs.getInt("release_year")));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of video release years", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveVideoReleaseYearsCount(AccessGroup accessGroup, boolean filter) {
        log.debug(String.format("Retrieving number of video release years [%s]", accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Counts distinct non-null years under the same filter as the list query.
            ps = con.prepareStatement("SELECT COUNT(DISTINCT media_item.release_year) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.release_year IS NOT NULL" + seriesContentTypeCondition(filter) + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of video release years", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<MPAARating> retrieveMovieRatings(AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of movie ratings (from=%s, count=%s) [%s]", startingIndex, requestedCount, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Rating names are listed only for movies, that is rows without a series. ORDER BY
            // sorts the stored name text alphabetically, not by the enum's declaration order.
            ps = con.prepareStatement("SELECT DISTINCT media_item.mpaa_rating AS mpaa_rating FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.mpaa_rating IS NOT NULL AND media_item.series_id IS NULL " + accessGroupConditionForMediaItem(accessGroup)
                    + "ORDER BY mpaa_rating " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            List<MPAARating> result = new ArrayList<MPAARating>();
            while (rs.next()) {
                // valueOf needs the stored text to be an exact constant name; any other value
                // throws IllegalArgumentException, which the SQLException handler does not wrap.
                result.add(MPAARating.valueOf(rs.getString("mpaa_rating")));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of movie ratings", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrieveMovieRatingsCount(AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of movie ratings [%s]", accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Counts distinct stored rating names over the same movie rows as the list query.
            ps = con.prepareStatement("SELECT COUNT(DISTINCT media_item.mpaa_rating) AS c FROM media_item " + accessGroupTable(accessGroup)
                    + "WHERE media_item.file_type = ? AND media_item.mpaa_rating IS NOT NULL AND media_item.series_id IS NULL" + accessGroupConditionForMediaItem(accessGroup));
            ps.setString(1, MediaFileType.VIDEO.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read number of movie ratings", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns {video id: season number} of the most recently viewed episode of the series, or an
     * empty map when none of its episodes has been viewed. The season is null when the episode has
     * none.
     */
    @Override
    public Map<Long, Integer> retrieveLastViewedEpisode(Long seriesId) {
        log.debug(String.format("Retrieving last viewed episode of series %s", seriesId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Unlike the list methods, this query has no file_type or access group filter; any
            // viewed row with this series id qualifies.
            ps = con.prepareStatement("SELECT media_item.id AS id, media_item.season_number AS season_number FROM media_item "
                    + "WHERE media_item.series_id = ? AND media_item.last_viewed_date IS NOT NULL ORDER BY media_item.last_viewed_date DESC, media_item.id DESC "
                    + limitQuery(1));
            // A null seriesId fails unboxing here, before the query runs.
            ps.setLong(1, seriesId);
            ResultSet rs = ps.executeQuery();
            Map<Long, Integer> result = new HashMap<Long, Integer>();
            if (rs.next()) {
                // The map holds at most one entry, keyed by the video id; its value comes from
                // getIntFromResultSet, which is used here so that a missing season can be read as
                // null.
                result.put(Long.valueOf(rs.getLong("id")), JdbcUtils.getIntFromResultSet(rs, "season_number"));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read last viewed episode of series %s", seriesId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Same test as seriesContentTypeCondition: a video is an episode when it has a series.
     */
    private String videoTypeCondition(int videoType) {
        // A series id alone marks an episode; other columns such as season or episode number play
        // no part in this test.
        if (videoType == TYPE_SERIES) {
            return " AND media_item.series_id IS NOT NULL";
        } else if (videoType == TYPE_MOVIES) {
            return " AND media_item.series_id IS NULL";
        } else {
            // Any value other than the two recognised types adds no condition, so all videos
            // match.
            return "";
        }
    }

    /**
     * The matching statements bind the season at index 3 only when it is not null.
     */
    private String seasonCondition(Integer season) {
        // Null selects the IS NULL form, which has no placeholder, so callers must count their
        // parameters from this choice.
        if (season != null) {
            return "media_item.season_number = ?";
        } else {
            return "media_item.season_number IS NULL";
        }
    }

    /**
     * Binds the 39 columns shared by insert and update, in the order of their column lists
     * (title ... release_year). Returns the next free parameter index.
     */
    private int setVideoValues(PreparedStatement ps, int index, Video video) throws SQLException {
        // Title and sort title are both trimmed to TITLE_MAX_LENGTH before binding.
        ps.setString(index++, JdbcUtils.trimToMaxLength(video.getTitle(), MediaItem.TITLE_MAX_LENGTH));
        // The sort title is always derived from the title through the inherited createSortName;
        // any sort title set on the Video is ignored on write, though initVideo reads the stored
        // one back.
        ps.setString(index++, JdbcUtils.trimToMaxLength(createSortName(video.getTitle()), MediaItem.TITLE_MAX_LENGTH));
        // The JdbcUtils setters take the boxed values, so nullable fields such as size and ids go
        // through them rather than the primitive setters of PreparedStatement.
        JdbcUtils.setLongValueOnStatement(ps, index++, video.getFileSize());
        // File name and path are bound directly; both were checked non-null by create and update
        // before this runs.
        ps.setString(index++, video.getFileName());
        ps.setString(index++, video.getFilePath());
        JdbcUtils.setLongValueOnStatement(ps, index++, video.getFolderId());
        JdbcUtils.setLongValueOnStatement(ps, index++, video.getRepositoryId());
        // Enum-typed fields are bound as their constant name, or null when unset; initVideo
        // reverses this with valueOf.
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getContainer() != null ? video.getContainer().name() : null);
        JdbcUtils.setTimestampValueOnStatement(ps, index++, video.getDate());
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getDescription());
        JdbcUtils.setLongValueOnStatement(ps, index++, video.getThumbnailId());
        // The dirty flag is stored as 1 or 0 and read back with getBoolean.
        ps.setInt(index++, video.isDirty() ? 1 : 0);
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getDuration());
        JdbcUtils.setLongValueOnStatement(ps, index++, video.getGenreId());
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getBitrate());
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getAudioBitrate());
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getWidth());
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getHeight());
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getRating() != null ? video.getRating().name() : null);
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getEpisodeNumber());
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getSeasonNumber());
        JdbcUtils.setLongValueOnStatement(ps, index++, video.getSeriesId());
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getAudioCodec() != null ? video.getAudioCodec().name() : null);
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getVideoCodec() != null ? video.getVideoCodec().name() : null);
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getAudioStreamIndex());
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getVideoStreamIndex());
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getChannels());
        // fps, ftyp, sar and fourcc are free text trimmed to their length bounds; a value cut
        // short is stored cut and read back that way.
        JdbcUtils.setStringValueOnStatement(ps, index++, JdbcUtils.trimToMaxLength(video.getFps(), FPS_MAX_LENGTH));
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getFrequency());
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getContentType() != null ? video.getContentType().name() : null);
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getTimestampType() != null ? video.getTimestampType().name() : null);
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getH264Profile() != null ? video.getH264Profile().name() : null);
        // An empty level list is stored as null rather than as the text parseToString would give.
        JdbcUtils.setStringValueOnStatement(ps, index++,
                ObjectValidator.isNotEmpty(video.getH264Levels()) ? H264LevelType.parseToString(video.getH264Levels()) : null);
        JdbcUtils.setStringValueOnStatement(ps, index++, JdbcUtils.trimToMaxLength(video.getFtyp(), FTYP_MAX_LENGTH));
        // The aspect ratio is stored as its toString text; initVideo rebuilds it by passing that
        // text to the SourceAspectRatio constructor, so the two must agree on the format.
        JdbcUtils.setStringValueOnStatement(ps, index++, video.getSar() != null ? JdbcUtils.trimToMaxLength(video.getSar().toString(), SAR_MAX_LENGTH) : null);
        JdbcUtils.setStringValueOnStatement(ps, index++, JdbcUtils.trimToMaxLength(video.getVideoFourCC(), MediaItem.FOURCC_MAX_LENGTH));
        JdbcUtils.setStringValueOnStatement(ps, index++,
                ObjectValidator.isNotEmpty(video.getOnlineIdentifiers()) ? OnlineDBIdentifier.parseToString(video.getOnlineIdentifiers()) : null);
        JdbcUtils.setStringValueOnStatement(ps, index++,
                ObjectValidator.isNotEmpty(video.getEmbeddedSubtitles()) ? CollectionUtils.listToCSV(video.getEmbeddedSubtitles(), ",", true) : null);
        JdbcUtils.setIntValueOnStatement(ps, index++, video.getReleaseYear());
        // The returned index is one past the last bound parameter: 41 when started at 2, 40 when
        // started at 1.
        return index;
    }

    /**
     * Reads only the first row and returns null when there is none; any further rows are ignored.
     */
    protected Video mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return initVideo(rs);
        }
        return null;
    }

    /**
     * Returns an empty list when no row matches, never null.
     */
    protected List<Video> mapResultSet(ResultSet rs) throws SQLException {
        List<Video> result = new ArrayList<Video>();
        while (rs.next()) {
            result.add(initVideo(rs));
        }
        return result;
    }

    /**
     * Reads by the aliases of VIDEO_COLUMNS, so every query whose rows come here must select that
     * list or use the same labels.
     */
    private Video initVideo(ResultSet rs) throws SQLException {
        // getLong turns SQL NULL into 0, so an id is always set even when the column is empty.
        Long id = Long.valueOf(rs.getLong("id"));
        String title = rs.getString("title");
        String sortTitle = rs.getString("sort_title");
        Long fileSize = JdbcUtils.getLongFromResultSet(rs, "file_size");
        String fileName = rs.getString("file_name");
        String filePath = rs.getString("file_path");
        Long folderId = JdbcUtils.getLongFromResultSet(rs, "folder_id");
        Long repositoryId = JdbcUtils.getLongFromResultSet(rs, "repository_id");
        // An unknown container name makes valueOf throw IllegalArgumentException, which is not
        // wrapped in PersistenceException by the callers.
        VideoContainer container = rs.getString("container") != null ? VideoContainer.valueOf(rs.getString("container")) : null;
        Date date = rs.getTimestamp("creation_date");

        // The constructor takes the file and location fields; the rest are set afterwards through
        // setters.
        Video video = new Video(title, container, fileName, filePath, fileSize, folderId, repositoryId, date);
        video.setId(id);
        // The sort title is taken as stored and not recomputed from the title here.
        video.setSortTitle(sortTitle);
        video.setDescription(rs.getString("description"));
        video.setThumbnailId(JdbcUtils.getLongFromResultSet(rs, "cover_image_id"));
        video.setLastViewedDate(rs.getTimestamp("last_viewed_date"));
        // number_viewed is read with getInt, so SQL NULL becomes 0 rather than null, unlike
        // bookmark just below.
        video.setNumberViewed(Integer.valueOf(rs.getInt("number_viewed")));
        video.setBookmark(JdbcUtils.getIntFromResultSet(rs, "bookmark"));
        // getBoolean reads the 1 or 0 written by setVideoValues.
        video.setDirty(rs.getBoolean("dirty"));
        video.setDuration(JdbcUtils.getIntFromResultSet(rs, "duration"));
        video.setGenreId(JdbcUtils.getLongFromResultSet(rs, "genre_id"));
        video.setBitrate(JdbcUtils.getIntFromResultSet(rs, "bitrate"));
        video.setAudioBitrate(JdbcUtils.getIntFromResultSet(rs, "audio_bitrate"));
        video.setWidth(JdbcUtils.getIntFromResultSet(rs, "width"));
        video.setHeight(JdbcUtils.getIntFromResultSet(rs, "height"));
        String rating = rs.getString("mpaa_rating");
        // Rating, codecs, content type, timestamp type and profile are each null when the column
        // is null, and otherwise must be an exact constant name for valueOf.
        video.setRating(rating != null ? MPAARating.valueOf(rating) : null);
        video.setEpisodeNumber(JdbcUtils.getIntFromResultSet(rs, "episode_number"));
        video.setSeasonNumber(JdbcUtils.getIntFromResultSet(rs, "season_number"));
        video.setSeriesId(JdbcUtils.getLongFromResultSet(rs, "series_id"));
        String audioCodec = rs.getString("audio_codec");
        video.setAudioCodec(audioCodec != null ? AudioCodec.valueOf(audioCodec) : null);
        String videoCodec = rs.getString("video_codec");
        video.setVideoCodec(videoCodec != null ? VideoCodec.valueOf(videoCodec) : null);
        video.setAudioStreamIndex(JdbcUtils.getIntFromResultSet(rs, "audio_stream_index"));
        video.setVideoStreamIndex(JdbcUtils.getIntFromResultSet(rs, "video_stream_index"));
        video.setChannels(JdbcUtils.getIntFromResultSet(rs, "channels"));
        video.setFps(rs.getString("fps"));
        video.setFrequency(JdbcUtils.getIntFromResultSet(rs, "sample_frequency"));
        String contentType = rs.getString("content_type");
        video.setContentType(contentType != null ? ContentType.valueOf(contentType) : null);
        String timestampType = rs.getString("timestamp_type");
        video.setTimestampType(timestampType != null ? TransportStreamTimestamp.valueOf(timestampType) : null);
        String h264Profile = rs.getString("h264_profile");
        video.setH264Profile(h264Profile != null ? H264Profile.valueOf(h264Profile) : null);
        // The levels text goes to parseFromString without a null check here, so a null column
        // relies on that parser.
        video.setH264Levels(H264LevelType.parseFromString(rs.getString("h264_levels")));
        video.setFtyp(rs.getString("ftyp"));
        String sar = rs.getString("sar");
        // A null sar column leaves the ratio null; otherwise the stored text is parsed by the
        // constructor.
        video.setSar(sar != null ? new SourceAspectRatio(sar) : null);
        video.setVideoFourCC(rs.getString("video_fourcc"));
        // Identifiers are parsed by OnlineDBIdentifier.parseFromString, the counterpart of the
        // parseToString used on write.
        video.setOnlineIdentifiers(OnlineDBIdentifier.parseFromString(rs.getString("online_identifiers")));
        List<EmbeddedSubtitles> embeddedSubtitles = EmbeddedSubtitles.fromString(rs.getString("embedded_subtitles"));
        // fromString gives null for a malformed value; the video then keeps an empty list.
        if (embeddedSubtitles != null) {
            // The parsed subtitles are appended to the list the Video already holds, since no
            // setter is used for this field.
            video.getEmbeddedSubtitles().addAll(embeddedSubtitles);
        }
        // release_year comes back through getIntFromResultSet, the same helper used for the other
        // nullable integer columns.
        video.setReleaseYear(JdbcUtils.getIntFromResultSet(rs, "release_year"));
        return video;
    }
}

/*
 * Stores cover images in the cover_image table and finds the cover image id linked to a music
 * album, folder, person or repository through media_item rows. Each method that touches the
 * database takes a connection from DatabaseManager and runs one or two prepared statements. In
 * finally it closes the statements and releases the connection, and it wraps any SQLException in a
 * PersistenceException. create writes the standard bytes, the optional HD bytes and the
 * dimensions, then returns the generated key. read maps one row through mapSingleResult, and
 * update always throws. The lookup methods return the first matching cover_image_id, or null when
 * no row matches.
 */
package org.zensaria.library.dao;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.CoverImage;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements CRUD methods for ImageCover entity
 *
 */
public class CoverImageDAOImpl extends AbstractDao implements CoverImageDAO {
    private static final Logger log = LoggerFactory.getLogger(CoverImageDAOImpl.class);


    @Override
    public long create(CoverImage newInstance) throws InvalidArgumentException, PersistenceException {
        // Missing standard image bytes are rejected before any connection is taken, but the HD
        // bytes may be absent.
        if ((newInstance == null) || (newInstance.getImageBytes() == null)) {
            throw new InvalidArgumentException("Cannot create CoverImage. Required data is missing.");
        }
        log.debug(String.format("Creating a new ImageCover (length = %s)", newInstance.getImageBytes().length));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // RETURN_GENERATED_KEYS is what lets JdbcUtils.retrieveGeneratedID read back the new
            // row's id after executeUpdate.
            ps = con.prepareStatement("INSERT INTO cover_image (image_data, mime_type, width, height, image_data_hd, width_hd, height_hd) VALUES (?,?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
            ps.setBinaryStream(1, new ByteArrayInputStream(newInstance.getImageBytes()));
            ps.setString(2, newInstance.getMimeType());
            JdbcUtils.setIntValueOnStatement(ps, 3, newInstance.getWidth());
            JdbcUtils.setIntValueOnStatement(ps, 4, newInstance.getHeight());
            // When there is no HD image, the column is set to a typed SQL NULL BLOB.
            if (newInstance.getImageBytesHD() != null) {
                ps.setBinaryStream(5, new ByteArrayInputStream(newInstance.getImageBytesHD()));
            } else {
                ps.setNull(5, Types.BLOB);
            }
            JdbcUtils.setIntValueOnStatement(ps, 6, newInstance.getWidthHD());
            JdbcUtils.setIntValueOnStatement(ps, 7, newInstance.getHeightHD());

            ps.executeUpdate();

            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot create CoverImage", e);
        } finally {
            // This cleanup runs on success and on failure, and it also runs when getConnection
            // threw, in which case ps and con are still null.
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void delete(Long id) throws PersistenceException {
        log.debug(String.format("Deleting a CoverImage (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM cover_image WHERE id = ?");
            // A null id throws NullPointerException here, and it is not turned into a
            // PersistenceException. An id with no matching row deletes nothing and reports no
            // error, because the update count is ignored.
            ps.setLong(1, id.longValue());

            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete CoverImage with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public CoverImage read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a CoverImage (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, image_data, mime_type, width, height, image_data_hd, width_hd, height_hd FROM cover_image where id = ?");
            ps.setLong(1, id.longValue());
            ResultSet rs = ps.executeQuery();

            // The result is null when no cover_image row has this id.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read CoverImage with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void update(CoverImage transientObject) throws InvalidArgumentException, PersistenceException {
        // update always throws this unchecked exception, so a stored cover image can only be
        // created, read or deleted through this class.
        throw new UnsupportedOperationException("CoverImage update is not supported");
    }

    @Override
    public Long getCoverImageForMusicAlbum(Long albumId) {
        log.debug(String.format("Reading a CoverImage for music album (id = %s)", albumId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // There is no ORDER BY, so when several media items of the album carry a cover, the
            // database decides which row comes first.
            ps = con.prepareStatement("SELECT cover_image_id from media_item WHERE album_id = ? and cover_image_id is not null " + limitQuery(1));
            ps.setLong(1, albumId.longValue());
            ResultSet rs = ps.executeQuery();
            // If no row matches, control leaves the try block and the method returns null after
            // cleanup.
            if (rs.next()) {
                Long id = Long.valueOf(rs.getLong("cover_image_id"));
                return id;
            }
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read CoverImage for album id = %s", albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }

        return null;
    }

    @Override
    public Long getCoverImageForFolder(Long folderId, MediaFileType fileType) {
        log.debug(String.format("Reading a CoverImage for folder (id = %s)", folderId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Rows are ordered by media_item id, so the lowest-id item of the given file type
            // wins. For example, with items 7 and 3 both holding covers, item 3's cover_image_id
            // is returned. The file type is matched by its toString() text.
            ps = con.prepareStatement("SELECT cover_image_id from media_item WHERE folder_id = ? and file_type = ? and cover_image_id is not null ORDER BY id " + limitQuery(1));
            ps.setLong(1, folderId.longValue());
            ps.setString(2, fileType.toString());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Long id = Long.valueOf(rs.getLong("cover_image_id"));
                return id;
            }
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read CoverImage for folder id = %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }

        return null;
    }

    @Override
    public Long getCoverImageForPerson(Long personId) {
        log.debug(String.format("Reading a CoverImage for person (id = %s)", personId));
        Connection con = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try {
            con = DatabaseManager.getConnection();
            // Only the first person_role row for the person is used. With no ORDER BY, which role
            // is chosen is up to the database.
            ps1 = con.prepareStatement("SELECT media_item_id, music_album_id FROM person_role AS pr WHERE pr.person_id = ? " + limitQuery(1));
            ps1.setLong(1, personId.longValue());
            ResultSet rs1 = ps1.executeQuery();
            if (rs1.next()) {
                Long miId = JdbcUtils.getLongFromResultSet(rs1, "media_item_id");
                Long albId = JdbcUtils.getLongFromResultSet(rs1, "music_album_id");
                // A role tied to a media item is looked up by media_item.id. Otherwise the role's
                // music_album_id is matched against media_item.album_id. Both clauses are fixed
                // literals, and only the value is bound.
                String whereClause = miId != null ? " id = ?" : "album_id = ?";
                ps2 = con.prepareStatement("SELECT cover_image_id as ciid from media_item WHERE " + whereClause + " AND cover_image_id is not null");
                ps2.setLong(1, miId != null ? miId.longValue() : albId.longValue());
                ResultSet rs2 = ps2.executeQuery();
                if (rs2.next()) {
                    Long id = Long.valueOf(rs2.getLong("ciid"));
                    return id;
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read CoverImage for person id = %s", personId), e);
        } finally {
            JdbcUtils.closeStatement(ps1);
            // ps2 is still null here when the person has no role row, because the second statement
            // is then never prepared.
            JdbcUtils.closeStatement(ps2);
            DatabaseManager.releaseConnection(con);
        }

        return null;
    }

    @Override
    public Long getCoverImageForRepository(Long repositoryId, MediaFileType fileType) {
        log.debug(String.format("Reading a CoverImage for repository (id = %s)", repositoryId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Only media items in a folder named "<virtual>" within the repository are considered.
            // Ordering by cover_image_id returns the smallest matching cover id.
            ps = con.prepareStatement("SELECT mi.cover_image_id AS ciid from media_item as mi, folder as f WHERE mi.folder_id = f.id AND mi.file_type = ? AND f.name = ? AND mi.repository_id = ? and mi.cover_image_id IS NOT NULL ORDER BY mi.cover_image_id " + limitQuery(1));
            ps.setString(1, fileType.toString());
            ps.setString(2, "<virtual>");
            ps.setLong(3, repositoryId.longValue());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                Long id = Long.valueOf(rs.getLong("ciid"));
                return id;
            }
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read CoverImage for repository id = %s", repositoryId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }

        return null;
    }

    /**
     * This moves the cursor once and maps only the first row, returning null when the result set
     * is empty.
     */
    protected CoverImage mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            Long id = Long.valueOf(rs.getLong("id"));
            byte[] allBytesInBlob = JdbcUtils.convertBlob(rs.getBlob("image_data"));
            String mimeType = rs.getString("mime_type");
            // getInt yields 0 for SQL NULL, so a missing width or height becomes 0 rather than
            // null, and the same holds for the HD dimensions.
            Integer width = Integer.valueOf(rs.getInt("width"));
            Integer height = Integer.valueOf(rs.getInt("height"));
            byte[] allBytesInBlobHD = JdbcUtils.convertBlob(rs.getBlob("image_data_hd"));
            Integer widthHD = Integer.valueOf(rs.getInt("width_hd"));
            Integer heightHD = Integer.valueOf(rs.getInt("height_hd"));

            CoverImage coverImage = new CoverImage(allBytesInBlob, mimeType, width, height, allBytesInBlobHD, widthHD, heightHD);
            // The id is set separately because the constructor takes only the image data and
            // dimensions.
            coverImage.setId(id);
            return coverImage;
        }

        return null;
    }
}

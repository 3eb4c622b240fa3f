/*
 * Persists MetadataExtractorConfig entities in metadata_extractor_config through JDBC prepared
 * statements. Each row links a media file type to an extractor type, with an order number. Both
 * enums are written with name() and rebuilt with valueOf in initMetadataExtractorConfig.
 * retrieveByMediaFileType sorts the rows by that number to give callers each file type's
 * extractors in priority order. Validation failures raise InvalidArgumentException before any
 * connection is opened, and SQL failures become PersistenceException.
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
import org.zensaria.library.entities.MetadataExtractorConfig;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rows of metadata_extractor_config. Each method takes its own connection and releases it in
 * finally.
 */
public class MetadataExtractorConfigDAOImpl extends AbstractDao implements MetadataExtractorConfigDAO {
    private static final Logger log = LoggerFactory.getLogger(MetadataExtractorConfigDAOImpl.class);

    @Override
    public long create(MetadataExtractorConfig newInstance) throws InvalidArgumentException, PersistenceException {
        // Both enums are required because name() is called on each of them below.
        if (newInstance == null || newInstance.getFileType() == null || newInstance.getExtractorType() == null) {
            throw new InvalidArgumentException("Cannot create MetadataExtractorConfig. Required data is missing.");
        }
        log.debug(String.format("Creating a new MetadataExtractorConfig (file type = %s, extractor = %s)", newInstance.getFileType(),
                newInstance.getExtractorType()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // RETURN_GENERATED_KEYS is required for retrieveGeneratedID to return the new row's
            // key.
            ps = con.prepareStatement("INSERT INTO metadata_extractor_config (file_type, extractor_type, order_number) VALUES (?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, newInstance.getFileType().name());
            ps.setString(2, newInstance.getExtractorType().name());
            ps.setInt(3, newInstance.getOrderNumber());
            ps.executeUpdate();
            // The generated key is returned; newInstance is not given the id here.
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create MetadataExtractorConfig for %s and %s", newInstance.getFileType(),
                    newInstance.getExtractorType()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public MetadataExtractorConfig read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a MetadataExtractorConfig (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, file_type, extractor_type, order_number FROM metadata_extractor_config WHERE id = ?");
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            // Returns null when no row has this id.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read MetadataExtractorConfig with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void update(MetadataExtractorConfig transientObject) throws InvalidArgumentException, PersistenceException {
        // The id is required as the WHERE key. File type and extractor type are required because
        // all three columns are rewritten from the object.
        if (transientObject == null || transientObject.getId() == null || transientObject.getFileType() == null
                || transientObject.getExtractorType() == null) {
            throw new InvalidArgumentException("Cannot update MetadataExtractorConfig. Required data is missing.");
        }
        log.debug(String.format("Updating MetadataExtractorConfig (id = %s)", transientObject.getId()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("UPDATE metadata_extractor_config SET file_type = ?, extractor_type = ?, order_number = ? WHERE id = ?");
            ps.setString(1, transientObject.getFileType().name());
            ps.setString(2, transientObject.getExtractorType().name());
            ps.setInt(3, transientObject.getOrderNumber());
            ps.setLong(4, transientObject.getId());
            // The affected-row count is ignored, so updating a missing id is not reported.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update MetadataExtractorConfig with id %s", transientObject.getId()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void delete(Long id) throws PersistenceException {
        log.debug(String.format("Deleting a MetadataExtractorConfig (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM metadata_extractor_config WHERE id = ?");
            ps.setLong(1, id);
            // A missing id deletes nothing and raises no error.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete MetadataExtractorConfig with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Ordered by order_number (ties by id), so list position is the priority, lowest number first.
     */
    @Override
    public List<MetadataExtractorConfig> retrieveByMediaFileType(MediaFileType fileType) {
        log.debug(String.format("Retrieving MetadataExtractorConfigs for %s", fileType));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Sorting by id after order_number makes equal order numbers come out in a fixed
            // order. For example, order numbers 2, 1 and 1 on ids 5, 3 and 9 come back as ids 3,
            // 9, 5.
            ps = con.prepareStatement("SELECT id, file_type, extractor_type, order_number FROM metadata_extractor_config WHERE file_type = ? ORDER BY order_number, id");
            // fileType must be non-null because name() is called on it.
            ps.setString(1, fileType.name());
            ResultSet rs = ps.executeQuery();
            // A file type with no configured extractors yields an empty list, not null.
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read MetadataExtractorConfigs for %s", fileType), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Reads only the first row and returns null if there is none.
     */
    protected MetadataExtractorConfig mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return initMetadataExtractorConfig(rs);
        }
        return null;
    }

    /**
     * Keeps the query's row order, which retrieveByMediaFileType depends on for priority.
     */
    protected List<MetadataExtractorConfig> mapResultSet(ResultSet rs) throws SQLException {
        List<MetadataExtractorConfig> result = new ArrayList<MetadataExtractorConfig>();
        while (rs.next()) {
            result.add(initMetadataExtractorConfig(rs));
        }
        return result;
    }

    private MetadataExtractorConfig initMetadataExtractorConfig(ResultSet rs) throws SQLException {
        Long id = Long.valueOf(rs.getLong("id"));
        // valueOf throws IllegalArgumentException when a stored name matches no constant, and
        // NullPointerException when the column is NULL.
        MediaFileType fileType = MediaFileType.valueOf(rs.getString("file_type"));
        ExtractorType extractorType = ExtractorType.valueOf(rs.getString("extractor_type"));
        // getInt yields 0 for an SQL NULL order number, which sorts before any positive number.
        int orderNumber = rs.getInt("order_number");

        MetadataExtractorConfig config = new MetadataExtractorConfig(fileType, extractorType, orderNumber);
        // The id is not a constructor argument, so it is set after construction.
        config.setId(id);
        return config;
    }
}

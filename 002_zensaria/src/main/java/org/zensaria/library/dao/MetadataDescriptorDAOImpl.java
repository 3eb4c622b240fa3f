/*
 * Persists MetadataDescriptor entities in the metadata_descriptor table through plain JDBC
 * prepared statements. create and update check the required fields before opening a connection,
 * and any SQLException is rethrown as PersistenceException. read and
 * retrieveMetadataDescriptorForMedia both pass their ResultSet to mapSingleResult, and
 * mapResultSet does the same for lists; both rebuild entities through initMetadataDescriptor,
 * which reads the columns by name.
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
import org.zensaria.library.entities.MetadataDescriptor;
import org.zensaria.library.local.metadata.extractor.ExtractorType;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rows of metadata_descriptor: which extractor produced metadata for a media item, and when. Each
 * method takes its own connection and releases it in finally.
 */
public class MetadataDescriptorDAOImpl extends AbstractDao implements MetadataDescriptorDAO {
    private static final Logger log = LoggerFactory.getLogger(MetadataDescriptorDAOImpl.class);

    /**
     * Returns the key the database generates for the new row, not an id taken from newInstance.
     */
    @Override
    public long create(MetadataDescriptor newInstance) throws InvalidArgumentException, PersistenceException {
        // The media item id must be non-null because setLong unboxes it, and the extractor type
        // because name() is called on it; the date and identifier are not checked here and go to
        // the JdbcUtils setters as they are.
        if (newInstance == null || newInstance.getMediaItemId() == null || newInstance.getExtractorType() == null) {
            throw new InvalidArgumentException("Cannot create MetadataDescriptor. Required data is missing.");
        }
        log.debug(String.format("Creating a new MetadataDescriptor (media item = %s, extractor = %s)", newInstance.getMediaItemId(),
                newInstance.getExtractorType()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // RETURN_GENERATED_KEYS must be requested here, or retrieveGeneratedID below has no
            // generated keys to read.
            ps = con.prepareStatement("INSERT INTO metadata_descriptor (media_item_id, extractor_type, date_updated, identifier) VALUES (?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setLong(1, newInstance.getMediaItemId());
            // Stored by name, read back with valueOf.
            ps.setString(2, newInstance.getExtractorType().name());
            JdbcUtils.setTimestampValueOnStatement(ps, 3, newInstance.getDateUpdated());
            JdbcUtils.setStringValueOnStatement(ps, 4, newInstance.getIdentifier());
            ps.executeUpdate();
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            // Only SQLException is wrapped; the finally block still closes the statement and
            // releases the connection on this path.
            throw new PersistenceException(String.format("Cannot create MetadataDescriptor for media item %s", newInstance.getMediaItemId()), e);
        } finally {
            // The statement is closed before its connection is released.
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public MetadataDescriptor read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a MetadataDescriptor (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, media_item_id, extractor_type, date_updated, identifier FROM metadata_descriptor WHERE id = ?");
            ps.setLong(1, id);
            // The ResultSet is not closed on its own; closing the statement in finally closes it
            // under JDBC rules.
            ResultSet rs = ps.executeQuery();
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read MetadataDescriptor with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void update(MetadataDescriptor transientObject) throws InvalidArgumentException, PersistenceException {
        // The id is required because it is the WHERE key, and the other checks match those in
        // create.
        if (transientObject == null || transientObject.getId() == null || transientObject.getMediaItemId() == null
                || transientObject.getExtractorType() == null) {
            throw new InvalidArgumentException("Cannot update MetadataDescriptor. Required data is missing.");
        }
        log.debug(String.format("Updating MetadataDescriptor (id = %s)", transientObject.getId()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("UPDATE metadata_descriptor SET media_item_id = ?, extractor_type = ?, date_updated = ?, identifier = ? WHERE id = ?");
            ps.setLong(1, transientObject.getMediaItemId());
            ps.setString(2, transientObject.getExtractorType().name());
            JdbcUtils.setTimestampValueOnStatement(ps, 3, transientObject.getDateUpdated());
            JdbcUtils.setStringValueOnStatement(ps, 4, transientObject.getIdentifier());
            ps.setLong(5, transientObject.getId());
            // The affected-row count is ignored, so an id with no row updates nothing and raises
            // no error.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update MetadataDescriptor with id %s", transientObject.getId()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void delete(Long id) throws PersistenceException {
        log.debug(String.format("Deleting a MetadataDescriptor (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM metadata_descriptor WHERE id = ?");
            ps.setLong(1, id);
            // Deleting an id that has no row is not reported.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete MetadataDescriptor with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void removeMetadataDescriptorsForMedia(Long mediaItemId) {
        log.debug(String.format("Removing all MetadataDescriptors of media item %s", mediaItemId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Removes every descriptor of the item. That may be zero, one or several rows.
            ps = con.prepareStatement("DELETE FROM metadata_descriptor WHERE media_item_id = ?");
            ps.setLong(1, mediaItemId);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot remove MetadataDescriptors of media item %s", mediaItemId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns the first descriptor of the item for the extractor type, or null when there is none.
     */
    @Override
    public MetadataDescriptor retrieveMetadataDescriptorForMedia(Long mediaItemId, ExtractorType extractorType) {
        log.debug(String.format("Reading MetadataDescriptor of media item %s for extractor %s", mediaItemId, extractorType));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // ORDER BY id makes "first" the row with the lowest id. For example, with rows 7 and
            // 12 for the same item and extractor, mapSingleResult returns 7 and ignores 12.
            ps = con.prepareStatement("SELECT id, media_item_id, extractor_type, date_updated, identifier FROM metadata_descriptor WHERE media_item_id = ? AND extractor_type = ? ORDER BY id");
            ps.setLong(1, mediaItemId);
            ps.setString(2, extractorType.name());
            ResultSet rs = ps.executeQuery();
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read MetadataDescriptor of media item %s for extractor %s", mediaItemId,
                    extractorType), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Advances the cursor once, so it reads at most one row and returns null on an empty result.
     */
    protected MetadataDescriptor mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return initMetadataDescriptor(rs);
        }
        return null;
    }

    /**
     * Collects every remaining row in query order and returns an empty list when there are none.
     */
    protected List<MetadataDescriptor> mapResultSet(ResultSet rs) throws SQLException {
        List<MetadataDescriptor> result = new ArrayList<MetadataDescriptor>();
        while (rs.next()) {
            result.add(initMetadataDescriptor(rs));
        }
        return result;
    }

    private MetadataDescriptor initMetadataDescriptor(ResultSet rs) throws SQLException {
        // getLong yields 0 for an SQL NULL, but the id column is the row key.
        Long id = Long.valueOf(rs.getLong("id"));
        Long mediaItemId = JdbcUtils.getLongFromResultSet(rs, "media_item_id");
        // Enum.valueOf throws IllegalArgumentException for a stored name that matches no
        // ExtractorType constant, and NullPointerException for a NULL column.
        ExtractorType extractorType = ExtractorType.valueOf(rs.getString("extractor_type"));
        // The java.sql.Timestamp is kept as the Date value without conversion.
        Date dateUpdated = rs.getTimestamp("date_updated");
        String identifier = rs.getString("identifier");

        MetadataDescriptor descriptor = new MetadataDescriptor(extractorType, mediaItemId, dateUpdated, identifier);
        // The constructor takes no id, so the id is set afterwards.
        descriptor.setId(id);
        return descriptor;
    }
}

/*
 * Implements RendererDAO with plain JDBC prepared statements against the renderer table. create
 * and update check that the uuid and profile id are present before any connection is taken, and
 * throw InvalidArgumentException otherwise. Every SQLException is rethrown as a
 * PersistenceException that names the uuid or IP address involved. Every read goes through
 * mapSingleResult or mapResultSet, which build each Renderer through initRenderer from the same
 * eight columns.
 */
package org.zensaria.renderer.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.dao.AbstractDao;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Rows of the renderer table, keyed by the renderer uuid. Flags are stored as 1 or 0 and read back
 * with getBoolean. Each method takes its own connection and releases it in finally.
 */
public class RendererDAOImpl extends AbstractDao implements RendererDAO {
    private static final Logger log = LoggerFactory.getLogger(RendererDAOImpl.class);

    /**
     * Passed to trimToMaxLength in both create and update, so both paths store the name in the
     * same form.
     */
    private static final int NAME_MAX_LENGTH = 256;

    @Override
    public void create(Renderer newInstance) throws InvalidArgumentException, PersistenceException {
        // The IP address, name and access group id may be null. Only the uuid and profile id are
        // required.
        if (newInstance == null || ObjectValidator.isEmpty(newInstance.getUuid()) || newInstance.getProfileId() == null) {
            throw new InvalidArgumentException("Cannot create Renderer. Required data is missing.");
        }
        log.debug(String.format("Creating a new Renderer (uuid = %s)", newInstance.getUuid()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("INSERT INTO renderer (uuid, ip_address, name, profile_id, manually_added, forced_profile, enabled, access_group_id) VALUES (?,?,?,?,?,?,?,?)");
            ps.setString(1, newInstance.getUuid());
            // setStringValueOnStatement is used for the nullable columns, while the uuid and
            // profile id, which were checked above, use setString directly.
            JdbcUtils.setStringValueOnStatement(ps, 2, newInstance.getIpAddress());
            JdbcUtils.setStringValueOnStatement(ps, 3, JdbcUtils.trimToMaxLength(newInstance.getName(), NAME_MAX_LENGTH));
            ps.setString(4, newInstance.getProfileId());
            // Booleans are written as 1 or 0, the form initRenderer reads back with getBoolean.
            ps.setInt(5, newInstance.isManuallyAdded() ? 1 : 0);
            ps.setInt(6, newInstance.isForcedProfile() ? 1 : 0);
            ps.setInt(7, newInstance.isEnabled() ? 1 : 0);
            // The access group id is a Long object, so it can be absent.
            JdbcUtils.setLongValueOnStatement(ps, 8, newInstance.getAccessGroupId());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create Renderer with uuid %s", newInstance.getUuid()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public Renderer read(String uuid) throws PersistenceException {
        log.debug(String.format("Reading a Renderer (uuid = %s)", uuid));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT uuid, ip_address, name, profile_id, manually_added, forced_profile, enabled, access_group_id FROM renderer WHERE uuid = ?");
            ps.setString(1, uuid);
            // The result set is not closed here. Under JDBC, closing the statement in finally also
            // closes its result set, and that happens only after the mapped value has been
            // computed.
            ResultSet rs = ps.executeQuery();
            // Returns null when no row has this uuid.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Renderer with uuid = %s", uuid), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Writes every column except the uuid, which identifies the row.
     */
    @Override
    public void update(Renderer transientObject) throws InvalidArgumentException, PersistenceException {
        // The same requirements as create apply, checked before any database work.
        if (transientObject == null || ObjectValidator.isEmpty(transientObject.getUuid()) || transientObject.getProfileId() == null) {
            throw new InvalidArgumentException("Cannot update Renderer. Required data is missing.");
        }
        log.debug(String.format("Updating Renderer (uuid = %s)", transientObject.getUuid()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("UPDATE renderer SET ip_address = ?, name = ?, profile_id = ?, manually_added = ?, forced_profile = ?, enabled = ?, access_group_id = ? WHERE uuid = ?");
            JdbcUtils.setStringValueOnStatement(ps, 1, transientObject.getIpAddress());
            JdbcUtils.setStringValueOnStatement(ps, 2, JdbcUtils.trimToMaxLength(transientObject.getName(), NAME_MAX_LENGTH));
            ps.setString(3, transientObject.getProfileId());
            ps.setInt(4, transientObject.isManuallyAdded() ? 1 : 0);
            ps.setInt(5, transientObject.isForcedProfile() ? 1 : 0);
            ps.setInt(6, transientObject.isEnabled() ? 1 : 0);
            JdbcUtils.setLongValueOnStatement(ps, 7, transientObject.getAccessGroupId());
            // The uuid is the last parameter because it fills the WHERE clause. An unknown uuid
            // updates no rows and raises no error, since the update count is ignored.
            ps.setString(8, transientObject.getUuid());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update Renderer with uuid %s", transientObject.getUuid()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void delete(String uuid) throws PersistenceException {
        log.debug(String.format("Deleting a Renderer (uuid = %s)", uuid));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM renderer WHERE uuid = ?");
            ps.setString(1, uuid);
            // Deleting a uuid that does not exist changes no rows and throws nothing.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete Renderer with uuid = %s", uuid), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Renderer> findAll() throws PersistenceException {
        log.debug("Reading all Renderers");
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Sorting by uuid after name gives renderers with equal names a fixed order.
            ps = con.prepareStatement("SELECT uuid, ip_address, name, profile_id, manually_added, forced_profile, enabled, access_group_id FROM renderer ORDER BY name, uuid");
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot read list of Renderers", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Renderer> findByIPAddress(String ipAddress) throws PersistenceException {
        log.debug(String.format("Reading Renderers with IP address %s", ipAddress));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Several stored renderers can share one IP address, so a list is returned, in the
            // same order as findAll.
            ps = con.prepareStatement("SELECT uuid, ip_address, name, profile_id, manually_added, forced_profile, enabled, access_group_id FROM renderer WHERE ip_address = ? ORDER BY name, uuid");
            ps.setString(1, ipAddress);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Renderers with IP address %s", ipAddress), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    protected Renderer mapSingleResult(ResultSet rs) throws SQLException {
        // Only the first row is read. An empty result gives null.
        if (rs.next()) {
            return initRenderer(rs);
        }
        return null;
    }

    protected List<Renderer> mapResultSet(ResultSet rs) throws SQLException {
        List<Renderer> result = new ArrayList<Renderer>();
        while (rs.next()) {
            result.add(initRenderer(rs));
        }
        return result;
    }

    private Renderer initRenderer(ResultSet rs) throws SQLException {
        String uuid = rs.getString("uuid");
        String ipAddress = rs.getString("ip_address");
        String name = rs.getString("name");
        String profileId = rs.getString("profile_id");
        // getBoolean turns the stored 1 into true and 0 into false.
        boolean manuallyAdded = rs.getBoolean("manually_added");
        boolean forcedProfile = rs.getBoolean("forced_profile");
        boolean enabled = rs.getBoolean("enabled");
        Long accessGroupId = JdbcUtils.getLongFromResultSet(rs, "access_group_id");

        return new Renderer(uuid, ipAddress, name, profileId, manuallyAdded, forcedProfile, enabled, accessGroupId);
    }
}

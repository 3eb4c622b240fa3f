/*
 * JDBC data access for rows of the config table (id, name, value), covering the generic
 * create/read/update/delete contract plus lookups by name and of all rows. Each method borrows a
 * pooled auto-commit connection from DatabaseManager and runs one prepared statement. Any result
 * rows go through mapSingleResult or mapResultSet into ConfigEntry objects. In finally the method
 * closes the statement and returns the connection. SQLExceptions are wrapped in
 * PersistenceException naming the id or name, and missing required input raises
 * InvalidArgumentException before any connection is taken.
 */
package org.zensaria.config.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.config.entities.ConfigEntry;
import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Configuration entry DAO
 */
public class ConfigEntryDAOImpl implements ConfigEntryDAO {
	private static final Logger log = LoggerFactory.getLogger(ConfigEntryDAOImpl.class);
	
	
	@Override
	public long create(ConfigEntry newInstance) throws InvalidArgumentException, PersistenceException {
		// Name is the only required field; a null value is passed on to the insert unchecked.
		if (newInstance == null || ObjectValidator.isEmpty(newInstance.getName())) {
			throw new InvalidArgumentException("Cannot create ConfigEntry. Required data is missing.");

		} else {
			log.debug(String.format("Creating a new ConfigEntry (name = %s, value = %s)", newInstance.getName(),
					newInstance.getValue()));
			Connection con = null;
			PreparedStatement ps = null;
			try {
				con = DatabaseManager.getConnection();
				// Generated keys are requested so the id the database assigns can be read back
				// from this statement after executeUpdate.
				ps = con.prepareStatement("INSERT INTO config (name, value) VALUES (?,?)",
						Statement.RETURN_GENERATED_KEYS);
				ps.setString(1, newInstance.getName());
				ps.setString(2, newInstance.getValue());

				ps.executeUpdate();
				// The return value is computed before finally runs, so the id is read while
				// statement and connection are still open.
				return JdbcUtils.retrieveGeneratedID(ps);

			} catch (SQLException e) {
				throw new PersistenceException(String.format("Cannot create ConfigEntry with name %s",
						newInstance.getName()), e);
			} finally {
				// These run also when getConnection or prepareStatement failed, in which case ps
				// or con is still null.
				JdbcUtils.closeStatement(ps);
				DatabaseManager.releaseConnection(con);
			}
		}
	}

	@Override
	public void delete(Long id) throws PersistenceException {
		log.debug(String.format("Deleting a ConfigEntry (id = %s)", id));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement("DELETE FROM config WHERE id = ?");
			// setLong unboxes id, so a null id throws NullPointerException before the delete runs;
			// an id with no row deletes nothing and raises no error.
			ps.setLong(1, id);

			ps.executeUpdate();

		} catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot delete ConfigEntry with id = %s", id), e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public ConfigEntry read(Long id) throws PersistenceException {
		log.debug(String.format("Reading a ConfigEntry (id = %s)", id));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement("SELECT id, name, value FROM config where id = ?");
			ps.setLong(1, id);

			ResultSet rs = ps.executeQuery();
			// Yields null when no row has this id.
			return mapSingleResult(rs);

		} catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot read ConfigEntry with id = %s", id), e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public void update(ConfigEntry transientObject) throws InvalidArgumentException, PersistenceException {
		// The id is required for the WHERE clause; the name is checked although the statement
		// writes only value, so a changed name is never stored.
		if (transientObject == null || transientObject.getId() == null || ObjectValidator.isEmpty(transientObject.getName())) {
			throw new InvalidArgumentException("Cannot update ConfigEntry. Required data is missing.");
		} else {
			log.debug(String.format("Updating ConfigEntry (name = %s, value = %s)", transientObject.getName(),
					transientObject.getValue()));
			Connection con = null;
			PreparedStatement ps = null;
			try {
				con = DatabaseManager.getConnection();
				ps = con.prepareStatement("UPDATE config SET value = ? WHERE id = ?");
				ps.setString(1, transientObject.getValue());
				ps.setLong(2, transientObject.getId());

				ps.executeUpdate();

			} catch (SQLException e) {
				throw new PersistenceException(String.format("Cannot update ConfigEntry with id %s", transientObject.getId()), e);

			} finally {
				JdbcUtils.closeStatement(ps);
				DatabaseManager.releaseConnection(con);
			}
		}
	}

	@Override
	public ConfigEntry findConfigEntryByName(String name) {
		// PersistenceException is thrown below without a throws clause, so it must be an unchecked
		// exception and callers are not forced to handle it.
		log.debug(String.format("Reading a ConfigEntry (name = %s)", name));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement("SELECT id, name, value FROM config where name = ?");
			ps.setString(1, name);

			ResultSet rs = ps.executeQuery();
			// If several rows share the name, only the first row the query returns is mapped; with
			// no ORDER BY, which row that is depends on the database.
			return mapSingleResult(rs);

		} catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot read ConfigEntry with name = %s", name), e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public List<ConfigEntry> findAllConfigEntries() {
		log.debug("Reading all ConfigEntries");
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement("SELECT id, name, value FROM config");

			ResultSet rs = ps.executeQuery();
			// An empty table gives an empty list, never null.
			return mapResultSet(rs);

		} catch (SQLException e) {
			throw new PersistenceException("Cannot read all ConfigEntries", e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}	}

	/**
	 * Advances the cursor once, so it must still be before the first row, as it is straight after
	 * executeQuery; later rows are ignored.
	 */
	protected ConfigEntry mapSingleResult(ResultSet rs) throws SQLException {
		if (rs.next()) {
			return initConfigEntry(rs);
		} else {
			return null;
		}
	}

	protected List<ConfigEntry> mapResultSet(ResultSet rs) throws SQLException {
		List<ConfigEntry> result = new ArrayList<ConfigEntry>();
		while (rs.next()) {
			result.add(initConfigEntry(rs));
		}
		return result;
	}
	
	/**
	 * Columns are read by label, so every SELECT feeding this must name them id, name and value;
	 * getLong returns 0 for SQL NULL, so id is never null here.
	 */
	private ConfigEntry initConfigEntry(ResultSet rs) throws SQLException {
		Long id = rs.getLong("id");
		String name = rs.getString("name");
		String value = rs.getString("value");
		
		ConfigEntry entry = new ConfigEntry(name, value);
		entry.setId(id);
		
		return entry;
	}

}

/*
 * Reads access groups from the access_group table over JDBC; create, update and delete throw a
 * RuntimeException. Each read method borrows a connection from DatabaseManager and runs one
 * prepared query. It maps the rows through a shared helper that reads the id and name columns. In
 * its finally block it closes the statement and releases the connection. Any SQLException is
 * wrapped in a PersistenceException whose message says what was asked for.
 */
package org.zensaria.library.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessGroupDAOImpl implements AccessGroupDAO {

	private static final Logger log = LoggerFactory.getLogger(AccessGroupDAOImpl.class);

	public long create(AccessGroup newInstance) throws InvalidArgumentException {
		throw new RuntimeException("Operation not implemented");
	}

	public void delete(Long id) {
		throw new RuntimeException("Operation not implemented");
	}

	/**
	 * Returns null when no row has the given id; setLong unboxes id, so a null id throws
	 * NullPointerException before the query runs.
	 */
	public AccessGroup read(Long id) {
		log.debug(String.format("Reading a AccessGroup (id = %s)", id));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			String query = "SELECT id, name FROM access_group WHERE id = ?";
			ps = con.prepareStatement(query);
			ps.setLong(1, id);
			ResultSet rs = ps.executeQuery();
			return mapSingleResult(rs);
		} catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot read AccessGroup with id = %s", id), e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	public void update(AccessGroup transientObject) throws InvalidArgumentException {
		throw new RuntimeException("Operation not implemented");
	}

	/**
	 * Joins access_group to the repository_access_group link table. The result has one entry per
	 * link row of that repository, in no set order, and is empty when the repository has no
	 * groups.
	 */
	public List<AccessGroup> getAccessGroupsForRepository(Long repoId) {
		log.debug(String.format("Reading all AccessGroups for Repository (id = %s)", repoId));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT up.id, up.name ");
			query.append("FROM access_group up, repository_access_group ap ");
			query.append("WHERE ap.access_group_id = up.id ");
			query.append("AND ap.repository_id = ?");
			ps = con.prepareStatement(query.toString());
			ps.setLong(1, repoId);
			ResultSet rs = ps.executeQuery();
			return mapResultSet(rs);
		} catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot read AccessGroups for repository id = %s", repoId), e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}
	
	/**
	 * Works like getAccessGroupsForRepository, but the link table is
	 * online_repository_access_group, keyed by online_repository_id.
	 */
	public List<AccessGroup> getAccessGroupsForOnlineRepository(Long repoId) {
		log.debug(String.format("Reading all AccessGroups for OnlineRepository (id = %s)", repoId));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT up.id, up.name ");
			query.append("FROM access_group up, online_repository_access_group ap ");
			query.append("WHERE ap.access_group_id = up.id ");
			query.append("AND ap.online_repository_id = ?");
			ps = con.prepareStatement(query.toString());
			ps.setLong(1, repoId);
			ResultSet rs = ps.executeQuery();
			return mapResultSet(rs);
		} catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot read AccessGroups for online repository id = %s", repoId), e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	public List<AccessGroup> findAll() {
		log.debug("Reading all AccessGroups");
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			StringBuffer query = new StringBuffer();
			query.append("SELECT up.id, up.name ");
			query.append("FROM access_group up ");
			// Ordering by id gives callers a stable order, which the per-repository lookups do not
			// specify.
			query.append("ORDER BY up.id");
			ps = con.prepareStatement(query.toString());
			ResultSet rs = ps.executeQuery();
			return mapResultSet(rs);
		} catch (SQLException e) {
			throw new PersistenceException("Cannot read all AccessGroups", e);
		} finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	/**
	 * Only the first row is mapped; an empty result set gives null.
	 */
	protected AccessGroup mapSingleResult(ResultSet rs) throws SQLException {
		if (rs.next()) {
			return initUserProfile(rs);
		} else {
			return null;
		}
	}

	/**
	 * Builds a new list with one AccessGroup per row in result-set order, empty when there are no
	 * rows.
	 */
	protected List<AccessGroup> mapResultSet(ResultSet rs) throws SQLException {
		List<AccessGroup> result = new ArrayList<AccessGroup>();
		while (rs.next()) {
			AccessGroup ap = initUserProfile(rs);
			result.add(ap);
		}
		return result;
	}

	/**
	 * Reads the id and name columns by label, so each query here has to select those two columns
	 * under exactly those names; the entity is built from the name and given its id afterward.
	 */
	private AccessGroup initUserProfile(ResultSet rs) throws SQLException {
		Long id = rs.getLong("id");
		String name = rs.getString("name");
		AccessGroup ap = new AccessGroup(name);
		ap.setId(id);
		return ap;
	}

}

/*
 * Stores repository rows and their links to access groups in a JDBC database, and maps each row
 * back to a Repository object. Every public method takes a connection from DatabaseManager and
 * releases it in its finally block. The private helpers addAccessGroup and
 * removeAllAccessGroupsFromRepository run on the caller's connection and close only their own
 * statement. Create and update write the repository row first and then rewrite its
 * repository_access_group rows, while delete removes the link rows first. The listing and counting
 * queries share one file-type and access-group filter, rows become objects through initRepository,
 * and SQLExceptions are rethrown as PersistenceException.
 */
package org.zensaria.library.dao;

import java.io.File;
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
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Repository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryDAOImpl extends AbstractAccessibleDao implements RepositoryDAO {
	private static final Logger log = LoggerFactory.getLogger(RepositoryDAOImpl.class);


	@Override
	public long create(Repository newInstance) throws InvalidArgumentException {
		// A repository needs a folder and at least one access group id. An empty list is rejected
		// just like null, so a repository created here always gets at least one link row.
		if (newInstance == null || newInstance.getFolder() == null || newInstance.getAccessGroupIds() == null
				|| newInstance.getAccessGroupIds().size() == 0) {
			throw new InvalidArgumentException("Cannot create Repository. Required data is missing.");
		}
		log.debug(String.format("Creating a new Repository (folder = %s)", newInstance.getFolder()));

		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement(
					"INSERT INTO repository (folder,file_types,online_metadata_supported,scan_for_updates) VALUES (?,?,?,?)",
					Statement.RETURN_GENERATED_KEYS);
			// The folder is stored as its absolute path, so a relative File is resolved against
			// the working directory at save time; initRepository later rebuilds the File from this
			// path.
			ps.setString(1, newInstance.getFolder().getAbsolutePath());
			// The supported types are flattened into one text column by
			// parseMediaFileTypesToString. initRepository reverses this with
			// parseMediaFileTypesFromString, and the LOCATE filters in the list queries search
			// inside this string.
			ps.setString(2, MediaFileType.parseMediaFileTypesToString(newInstance.getSupportedFileTypes()));
			ps.setBoolean(3, newInstance.isSupportsDescriptiveMetadata());
			ps.setBoolean(4, newInstance.isKeepScanningForUpdates());
			ps.executeUpdate();

			// The generated key must be read before any link row is written, because each
			// repository_access_group row carries this id.
			Long repoId = JdbcUtils.retrieveGeneratedID(ps);
			log.debug("Adding Access Groups to the new Repository");
			// Link rows are written on the same connection, one insert per list entry, so an id
			// that appears twice in the list is inserted twice.
			for (Long accessGroupId : newInstance.getAccessGroupIds())
				addAccessGroup(con, repoId, accessGroupId);

			return repoId.longValue();
		}
		catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot create Repository for folder %s", new Object[] { newInstance.getFolder() }), e);
		}
		finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public void delete(Long id) {
		log.debug(String.format("Deleting a Repository (id = %s)", new Object[] { id }));
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			// Link rows are deleted before the repository row, so no repository_access_group row
			// is left holding the removed id. A null id throws NullPointerException inside the
			// helper, and that exception is not wrapped because it is not an SQLException.
			removeAllAccessGroupsFromRepository(con, id);
			ps = con.prepareStatement("DELETE FROM repository WHERE id = ?");
			ps.setLong(1, id.longValue());
			ps.executeUpdate();
		}
		catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot delete Repository with id = %s", new Object[] { id }), e);
		}
		finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public Repository read(Long id) {
		log.debug(String.format("Reading a Repository (id = %s)", new Object[] { id }));

		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement(
					"SELECT id, folder, file_types, online_metadata_supported, scan_for_updates, last_scanned FROM repository WHERE id = ?");

			ps.setLong(1, id.longValue());
			ResultSet rs = ps.executeQuery();
			// Returns null when no row has this id.
			return mapSingleResult(rs);
		}
		catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot read Repository with id = %s", new Object[] { id }), e);
		}
		finally {
			// Closing the statement also closes the result set it produced, so rs needs no
			// separate close.
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public void update(Repository transientObject)
			throws InvalidArgumentException {
		// Unlike create, update also requires the id, because the id selects the row to change and
		// the link rows to replace.
		if (transientObject == null || transientObject.getId() == null || transientObject.getFolder() == null
				|| transientObject.getAccessGroupIds() == null || transientObject.getAccessGroupIds().size() == 0) {
			throw new InvalidArgumentException("Cannot update Repository. Required data is missing.");
		}
		log.debug(String.format("Updating Repository (id = %s)", new Object[] { transientObject.getId() }));

		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = DatabaseManager.getConnection();
			// last_scanned is not written here; only markRepositoryAsScanned sets it, so editing a
			// repository keeps its last scan time.
			ps = con.prepareStatement(
					"UPDATE repository SET folder = ?, file_types = ?, online_metadata_supported = ?, scan_for_updates = ? WHERE id = ?");
			ps.setString(1, transientObject.getFolder().getAbsolutePath());
			ps.setString(2, MediaFileType.parseMediaFileTypesToString(transientObject.getSupportedFileTypes()));
			ps.setBoolean(3, transientObject.isSupportsDescriptiveMetadata());
			ps.setBoolean(4, transientObject.isKeepScanningForUpdates());
			ps.setLong(5, transientObject.getId().longValue());

			ps.executeUpdate();

			// The access group set is replaced, not merged: all existing link rows are removed and
			// the given ids are inserted again, so an id missing from the new list loses its link.
			removeAllAccessGroupsFromRepository(con, transientObject.getId());
			for (Long accessGroupId : transientObject.getAccessGroupIds())
				addAccessGroup(con, transientObject.getId(), accessGroupId);
		}
		catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot update Repository with id %s", new Object[] { transientObject.getId() }), e);
		}
		finally
		{
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public void markRepositoryAsScanned(Long repoId) throws InvalidArgumentException,
			PersistenceException {
		if (repoId == null) {
			throw new InvalidArgumentException("Cannot mark Repository as scanned. Required id is missing.");
		}
		log.debug(String.format("Marking Repository %s as scanned with current timestamp", new Object[] { repoId }));

		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement("UPDATE repository SET last_scanned = ? WHERE id = ?");
			// The timestamp is the application's current time at the moment of the call, not the
			// database clock.
			JdbcUtils.setTimestampValueOnStatement(ps, 1, new Date());
			ps.setLong(2, repoId.longValue());
			ps.executeUpdate();
		}
		catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot mark Repository with id %s as scanned", new Object[] { repoId }), e);
		}
		finally
		{
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public List<Repository> findAll() {
		log.debug("Reading all Repositories");
		Connection con = null;
		PreparedStatement ps = null;
		try {
			con = DatabaseManager.getConnection();
			ps = con.prepareStatement(
					"SELECT id, folder, file_types, online_metadata_supported, scan_for_updates, last_scanned FROM repository ORDER BY id");
			ResultSet rs = ps.executeQuery();
			return mapResultSet(rs);
		}
		catch (SQLException e) {
			throw new PersistenceException("Cannot retrieve list of Repositories", e);
		}
		finally {
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public List<Repository> getRepositories(MediaFileType fileType, AccessGroup accessGroup, int startingIndex, int requestedCount)
	{
		log.debug(String.format("Retrieving list of Repositories for %s (from=%s, count=%s) [%s]", new Object[] { fileType, Integer.valueOf(startingIndex),
				Integer.valueOf(requestedCount), accessGroup }));
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = DatabaseManager.getConnection();
			// The access-group table fragment, the access-group condition and the paging clause
			// come from inherited helpers and are spliced into the SQL text; only the file type is
			// a bound parameter. LOCATE returns the 1-based position of the type name inside
			// file_types, or 0 when it is absent, so a row passes whenever its stored string
			// contains that name.
			ps = con.prepareStatement("SELECT repository.id as id, folder, file_types, online_metadata_supported, scan_for_updates, last_scanned FROM repository "
							+ accessGroupTable(accessGroup) + "WHERE LOCATE(?,file_types) > 0 "
							+ accessGroupConditionForRepository(accessGroup) + "ORDER BY id "
							+ paginationQuery(startingIndex, requestedCount));
			// A null fileType throws NullPointerException here, which is outside the SQLException
			// handling.
			ps.setString(1, fileType.toString());

			ResultSet rs = ps.executeQuery();
			return mapResultSet(rs);
		}
		catch (SQLException e) {
			throw new PersistenceException(String.format("Cannot read list of Repositories for %s", new Object[] { fileType }), e);
		}
		finally
		{
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	@Override
	public int getRepositoriesCount(MediaFileType fileType, AccessGroup accessGroup)
	{
		log.debug(String.format("Retrieving number of repositories for %s [%s]", new Object[] { fileType, accessGroup }));
		Connection con = null;
		PreparedStatement ps = null;
		try
		{
			con = DatabaseManager.getConnection();
			// Uses the same FROM and WHERE pieces as getRepositories but leaves out ordering and
			// paging, so the result is the total that the pages are drawn from. The condition
			// fragment follows "> 0" with no space, so it must supply its own leading whitespace.
			ps = con.prepareStatement("SELECT COUNT(repository.id) as c FROM repository "
						+ accessGroupTable(accessGroup) + "WHERE LOCATE(?,file_types) > 0"
						+ accessGroupConditionForRepository(accessGroup));
			ps.setString(1, fileType.toString());

			ResultSet rs = ps.executeQuery();
			// COUNT returns one row; the fallback of 0 only covers an empty result set.
			if (rs.next()) {
				Integer count = Integer.valueOf(rs.getInt("c"));
				return count.intValue();
			}
			return 0;
		}
		catch (SQLException e)
		{
			throw new PersistenceException(String.format("Cannot read number of repositories for %s", new Object[] { fileType }), e);
		}
		finally
		{
			JdbcUtils.closeStatement(ps);
			DatabaseManager.releaseConnection(con);
		}
	}

	/**
	 * Runs on the caller's connection and closes only its own statement; create or update still
	 * own the connection and release it.
	 */
	private void addAccessGroup(Connection con, Long repositoryId, Long accessGroupId)
	{
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement(
					"INSERT INTO repository_access_group (repository_id, access_group_id) VALUES (?,?)",
					Statement.RETURN_GENERATED_KEYS);

			ps.setLong(1, repositoryId.longValue());
			ps.setLong(2, accessGroupId.longValue());
			ps.executeUpdate();
		}
		catch (SQLException e) {
			throw new PersistenceException("Cannot add AccessGroup", e);
		}
		finally {
			JdbcUtils.closeStatement(ps);
		}
	}

	/**
	 * Deletes every link row of the repository in one statement; a repository without links simply
	 * affects no rows.
	 */
	private void removeAllAccessGroupsFromRepository(Connection con, Long repositoryId)
	{
		PreparedStatement ps = null;
		try {
			ps = con.prepareStatement("DELETE FROM repository_access_group WHERE repository_id = ?");
			ps.setLong(1, repositoryId.longValue());

			ps.executeUpdate();
		}
		catch (SQLException e) {
			throw new PersistenceException("Cannot remove AccessGroups", e);
		}
		finally {
			JdbcUtils.closeStatement(ps);
		}
	}

	/**
	 * Reads only the first row and ignores any further rows; null means that nothing matched.
	 */
	protected Repository mapSingleResult(ResultSet rs)
			throws SQLException
	{
		if (rs.next())
			return initRepository(rs);
		return null;
	}

	protected List<Repository> mapResultSet(ResultSet rs) throws SQLException {
		List<Repository> result = new ArrayList();
		while (rs.next()) {
			result.add(initRepository(rs));
		}
		return result;
	}

	private Repository initRepository(ResultSet rs) throws SQLException {
		Long id = Long.valueOf(rs.getLong("id"));
		String folder = rs.getString("folder");
		String fileTypesCSV = rs.getString("file_types");
		boolean onlineMetadataSupported = rs.getBoolean("online_metadata_supported");
		boolean scanForUpdates = rs.getBoolean("scan_for_updates");
		// For an SQL NULL last_scanned, getTimestamp returns null, and the Repository keeps a null
		// scan date.
		Date lastScanned = rs.getTimestamp("last_scanned");
		Repository repository = new Repository(new File(folder), MediaFileType.parseMediaFileTypesFromString(fileTypesCSV), onlineMetadataSupported,
				scanForUpdates);
		repository.setId(id);
		repository.setLastScanned(lastScanned);
		return repository;
	}
}

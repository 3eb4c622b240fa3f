/*
 * Stores online repositories as rows of the online_repository table and ties each repository to
 * access groups through rows of online_repository_access_group. Every public method takes a
 * connection from DatabaseManager, runs its statements and closes the statement and releases the
 * connection in finally. The private link helpers instead run on the caller's connection, so they
 * only work while a public method still holds it. Read paths turn each row into an
 * OnlineRepository through initRepository, and SQLException or MalformedURLException is rethrown
 * as the unchecked PersistenceException.
 */
package org.zensaria.library.dao;

import java.net.MalformedURLException;
import java.net.URL;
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
import org.zensaria.library.entities.OnlineRepository;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.util.JdbcUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OnlineRepositoryDAOImpl extends AbstractAccessibleDao implements OnlineRepositoryDAO {
    private static final Logger log = LoggerFactory.getLogger(OnlineRepositoryDAOImpl.class);

    /**
     * Returns the id produced by the insert. The access group links are written on the same
     * connection only after the repository row exists, because they need its new id.
     */
    public long create(OnlineRepository newInstance) throws InvalidArgumentException {
        // Repository URL, file type and repository type are required; thumbnail URL, name and
        // access groups are not checked here.
        if ((newInstance == null) || (newInstance.getRepositoryUrl() == null) || (newInstance.getFileType() == null) || (newInstance.getRepoType() == null)) {
            throw new InvalidArgumentException("Cannot create OnlineRepository. Required data is missing.");
        }
        log.debug(String.format("Creating a new Repository (url = %s)", new Object[]{newInstance.getRepositoryUrl().toString()}));

        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The argument 1 is Statement.RETURN_GENERATED_KEYS, which lets retrieveGeneratedID
            // read back the key the database assigned.
            ps = con.prepareStatement("INSERT INTO online_repository (repo_type, file_type, url, thumbnail_url, name, enabled, order_number) VALUES (?,?,?,?,?,?,?)", 1);

            // Enums are stored as their toString text, which initRepository later parses with
            // valueOf, so the two must agree.
            ps.setString(1, newInstance.getRepoType().toString());
            ps.setString(2, newInstance.getFileType().toString());
            ps.setString(3, newInstance.getRepositoryUrl());
            JdbcUtils.setURLValueOnStatement(ps, 4, newInstance.getThumbnailUrl());
            ps.setString(5, newInstance.getRepositoryName());
            ps.setBoolean(6, newInstance.isEnabled());
            ps.setInt(7, newInstance.getOrder());
            ps.executeUpdate();
            Long repoId = JdbcUtils.retrieveGeneratedID(ps);

            log.debug("Adding Access Groups to the new OnlineRepository");
            for (Long accessGroupId : newInstance.getAccessGroupIds()) {
                addAccessGroup(con, repoId, accessGroupId);
            }
            return repoId;
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create OnlineRepository for url %s", new Object[]{newInstance.getRepositoryUrl().toString()}), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Link rows go first, so no online_repository_access_group row keeps pointing at a removed
     * repository id. A null id fails with NullPointerException in the link helper before either
     * delete runs.
     */
    public void delete(Long id) {
        log.debug(String.format("Deleting an OnlineRepository (id = %s)", new Object[]{id}));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            removeAllAccessGroupsFromRepository(con, id);
            ps = con.prepareStatement("DELETE FROM online_repository WHERE id = ?");
            ps.setLong(1, id.longValue());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete OnlineRepository with id = %s", new Object[]{id}), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns null when no row has the id, because mapSingleResult yields null on an empty result.
     */
    public OnlineRepository read(Long id) {
        log.debug(String.format("Reading an OnlineRepository (id = %s)", new Object[]{id}));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, repo_type, file_type, url, thumbnail_url, name, enabled, order_number FROM online_repository WHERE id = ?");
            ps.setLong(1, id.longValue());
            ResultSet rs = ps.executeQuery();

            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read OnlineRepository with id = %s", new Object[]{id}), e);
        } catch (MalformedURLException e) {
            throw new PersistenceException(String.format("Cannot read OnlineRepository with id = %s", new Object[]{id}), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Rewrites every column of the row matched by id; an id that matches no row updates nothing
     * and raises no error.
     */
    public void update(OnlineRepository transientObject) throws InvalidArgumentException {
        if ((transientObject == null) || (transientObject.getId() == null) || (transientObject.getRepositoryUrl() == null) || (transientObject.getFileType() == null) || (transientObject.getRepoType() == null)) {
            throw new InvalidArgumentException("Cannot update OnlineRepository. Required data is missing.");
        }
        log.debug(String.format("Updating OnlineRepository (id = %s)", new Object[]{transientObject.getId()}));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("UPDATE online_repository SET repo_type = ?, file_type = ?, url = ?, thumbnail_url = ?, name = ?, enabled = ?, order_number = ? WHERE id = ?");

            ps.setString(1, transientObject.getRepoType().toString());
            ps.setString(2, transientObject.getFileType().toString());
            ps.setString(3, transientObject.getRepositoryUrl());
            JdbcUtils.setURLValueOnStatement(ps, 4, transientObject.getThumbnailUrl());
            ps.setString(5, transientObject.getRepositoryName());
            ps.setBoolean(6, transientObject.isEnabled());
            ps.setInt(7, transientObject.getOrder());
            ps.setLong(8, transientObject.getId().longValue());
            ps.executeUpdate();

            // A null id list leaves the existing links untouched, while a non-null list replaces
            // them all. For example, an empty list deletes every link and adds none, and the list
            // [3, 7] leaves exactly groups 3 and 7 linked.
            if (transientObject.getAccessGroupIds() != null) {
                removeAllAccessGroupsFromRepository(con, transientObject.getId());
                for (Long accessGroupId : transientObject.getAccessGroupIds()) {
                    addAccessGroup(con, transientObject.getId(), accessGroupId);
                }
            }
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update OnlineRepository with id %s", new Object[]{transientObject.getId()}), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    public List<OnlineRepository> findAll() {
        log.debug("Reading all OnlineRepositories");
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, repo_type, file_type, url, thumbnail_url, name, enabled, order_number FROM online_repository ORDER BY order_number");
            ResultSet rs = ps.executeQuery();

            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException("Cannot retrieve list of OnlineRepositories", e);
        } catch (MalformedURLException e) {
            throw new PersistenceException("Cannot retrieve list of OnlineRepositories", e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Filters repositories by file type and by any of the given repository types, narrowed by
     * access group and optionally to enabled ones, in order_number order.
     */
    public List<OnlineRepository> getRepositories(List<OnlineRepository.OnlineRepositoryType> repoTypes, MediaFileType fileType, AccessGroup accessGroup, boolean onlyEnabled) {
        log.debug(String.format("Retrieving list of %s OnlineRepositories for %s [%s]", new Object[]{repoTypes, fileType, accessGroup}));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();

            // The fragments from onlineAccessGroupTable and
            // accessGroupConditionForOnlineRepository are pasted into the SQL, and the first one
            // sits directly before "WHERE". Parameter binding below assumes these fragments add no
            // placeholders.
            String query = "SELECT online_repository.id as id, repo_type, file_type, url, thumbnail_url, name, enabled, order_number FROM online_repository " + onlineAccessGroupTable(accessGroup) + "WHERE file_type = ? and repo_type in (" + JdbcUtils.createInClause(repoTypes.size()) + ") " + accessGroupConditionForOnlineRepository(accessGroup);

            if (onlyEnabled) {
                query = query + "and enabled = 1 ";
            }
            query = query + "ORDER BY order_number ";

            ps = con.prepareStatement(query);

            // Binding order matches the SQL: the file type is placeholder 1 and the repository
            // types follow. With three types, they go to indexes 2, 3 and 4 of the in clause sized
            // by createInClause.
            ps.setString(1, fileType.toString());

            for (int i = 0; i < repoTypes.size(); i++) {
                ps.setString(i + 2, repoTypes.get(i).toString());
            }

            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of OnlineRepositories for %s", new Object[]{fileType}), e);
        } catch (MalformedURLException e) {
            throw new PersistenceException(String.format("Cannot read list of OnlineRepositories for %s", new Object[]{fileType}), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Uses the caller's connection and leaves it open; only its own statement is closed.
     */
    private void addAccessGroup(Connection con, Long repositoryId, Long accessGroupId) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("INSERT INTO online_repository_access_group (online_repository_id, access_group_id) VALUES (?,?)", 1);
            ps.setLong(1, repositoryId.longValue());
            ps.setLong(2, accessGroupId.longValue());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException("Cannot add AccessGroup", e);
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }

    /**
     * Deletes every access group link of the repository; a repository with no links simply deletes
     * zero rows.
     */
    private void removeAllAccessGroupsFromRepository(Connection con, Long repositoryId) {
        PreparedStatement ps = null;
        try {
            ps = con.prepareStatement("DELETE FROM online_repository_access_group WHERE online_repository_id = ?");
            ps.setLong(1, repositoryId.longValue());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException("Cannot remove AccessGroups", e);
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }

    /**
     * Maps only the first row and ignores any further ones; returns null if there is none.
     */
    protected OnlineRepository mapSingleResult(ResultSet rs)
            throws SQLException, MalformedURLException {
        if (rs.next()) {
            return initRepository(rs);
        }
        return null;
    }

    /**
     * Keeps the row order of the query and returns an empty list when there are no rows.
     */
    protected List<OnlineRepository> mapResultSet(ResultSet rs)
            throws SQLException, MalformedURLException {
        List<OnlineRepository> result = new ArrayList<>();
        while (rs.next()) {
            result.add(initRepository(rs));
        }
        return result;
    }

    /**
     * Reads no access group column, so the returned repository carries only what online_repository
     * holds.
     */
    private OnlineRepository initRepository(ResultSet rs)
            throws SQLException, MalformedURLException {
        Long id = Long.valueOf(rs.getLong("id"));
        String contentUrl = rs.getString("url");
        // Stored text must equal an enum constant name, otherwise valueOf throws
        // IllegalArgumentException, which the callers do not wrap.
        MediaFileType fileType = MediaFileType.valueOf(rs.getString("file_type"));
        OnlineRepository.OnlineRepositoryType repoType = OnlineRepository.OnlineRepositoryType.valueOf(rs.getString("repo_type"));
        URL thumbnailUrl = JdbcUtils.getURLFromResultSet(rs, "thumbnail_url");
        String name = rs.getString("name");
        boolean enabled = rs.getBoolean("enabled");
        Integer order = Integer.valueOf(rs.getInt("order_number"));

        OnlineRepository repository = new OnlineRepository(repoType, contentUrl, fileType, name, order);
        repository.setId(id);
        repository.setThumbnailUrl(thumbnailUrl);
        repository.setEnabled(enabled);

        return repository;
    }
}

/*
 * Stores and queries the folder tree of media repositories through JDBC. Each public method takes
 * a pooled connection from DatabaseManager and hands it back in a finally block; statements are
 * closed the same way. getOrCreateFolder and getFolderHierarchy map between a directory path and
 * its chain of rows, which is held as parent_folder_id links. The counting and paging methods
 * filter by access group and paginate through SQL fragments from AbstractAccessibleDao, and every
 * row comes back through initFolder. SQLExceptions are wrapped in PersistenceException.
 */
package org.zensaria.library.dao;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zensaria.db.DatabaseManager;
import org.zensaria.db.dao.InvalidArgumentException;
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.AccessGroup;
import org.zensaria.library.entities.Folder;
import org.zensaria.library.metadata.MediaFileType;
import org.zensaria.upnp.service.contentdirectory.ObjectType;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.Tupple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Folder rows. Every repository has one root folder named VIRTUAL_FOLDER_NAME with no parent; the
 * files directly in the repository folder belong to it. Each directory level below is one row
 * holding a single path segment as its name. Folder hierarchies returned here run from the first
 * level below the root to the leaf and never include the root.
 */
public class FolderDAOImpl extends AbstractAccessibleDao implements FolderDAO {
    private static final Logger log = LoggerFactory.getLogger(FolderDAOImpl.class);

    /**
     * Names longer than this are cut before they are stored, in create, update and
     * getOrCreateFolder. insertFolder does not cut, so its callers must.
     */
    private static final int NAME_MAX_LENGTH = 1024;

    @Override
    public long create(Folder newInstance) throws InvalidArgumentException, PersistenceException {
        // A null parent is allowed, so create can also write a root row.
        if (newInstance == null || ObjectValidator.isEmpty(newInstance.getName()) || newInstance.getRepositoryId() == null) {
            throw new InvalidArgumentException("Cannot create Folder. Required data is missing.");
        }
        log.debug(String.format("Creating a new Folder (name = %s)", newInstance.getName()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("INSERT INTO folder (name, parent_folder_id, repository_id) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, JdbcUtils.trimToMaxLength(newInstance.getName(), NAME_MAX_LENGTH));
            // The parent id goes through the helper rather than ps.setLong, which would unbox a
            // possibly null Long and throw.
            JdbcUtils.setLongValueOnStatement(ps, 2, newInstance.getParentFolderId());
            ps.setLong(3, newInstance.getRepositoryId());
            ps.executeUpdate();
            // The new row's id is read from the generated keys requested on the statement above.
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create Folder with name %s", newInstance.getName()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public Folder read(Long id) throws PersistenceException {
        log.debug(String.format("Reading a Folder (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, name, parent_folder_id, repository_id FROM folder WHERE id = ?");
            // A null id fails on unboxing with a NullPointerException, which the SQLException
            // handler does not catch.
            ps.setLong(1, id);
            ResultSet rs = ps.executeQuery();
            // Null when no row has this id.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Folder with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void update(Folder transientObject) throws InvalidArgumentException, PersistenceException {
        if (transientObject == null || transientObject.getId() == null || ObjectValidator.isEmpty(transientObject.getName())
                || transientObject.getRepositoryId() == null) {
            throw new InvalidArgumentException("Cannot update Folder. Required data is missing.");
        }
        log.debug(String.format("Updating Folder (id = %s)", transientObject.getId()));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Every column is overwritten. An id with no row changes nothing and raises no error,
            // because the update count is not checked.
            ps = con.prepareStatement("UPDATE folder SET name = ?, parent_folder_id = ?, repository_id = ? WHERE id = ?");
            ps.setString(1, JdbcUtils.trimToMaxLength(transientObject.getName(), NAME_MAX_LENGTH));
            JdbcUtils.setLongValueOnStatement(ps, 2, transientObject.getParentFolderId());
            ps.setLong(3, transientObject.getRepositoryId());
            ps.setLong(4, transientObject.getId());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot update Folder with id %s", transientObject.getId()), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public void delete(Long id) throws PersistenceException {
        log.debug(String.format("Deleting a Folder (id = %s)", id));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM folder WHERE id = ?");
            ps.setLong(1, id);
            // As in update, a missing id is not reported.
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete Folder with id = %s", id), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns (leaf folder id, hierarchy below the root). A null relativeDir stands for the
     * repository folder itself and gives (root folder id, empty list). Missing folders, the root
     * included, are created on the way. Synchronized so that two scanner threads cannot create
     * the same folder twice.
     */
    @Override
    public synchronized Tupple<Long, List<Tupple<Long, String>>> getOrCreateFolder(File relativeDir, Long repositoryId) {
        log.debug(String.format("Getting or creating folder %s in repository %s", relativeDir, repositoryId));
        Connection con = null;
        try {
            con = DatabaseManager.getConnection();
            // All lookups and inserts below share this one connection, so the whole walk uses a
            // single pooled connection.
            Long parentId = findRootFolderId(con, repositoryId);
            if (parentId == null) {
                // The root is created lazily, the first time any folder of the repository is asked
                // for.
                parentId = insertFolder(con, VIRTUAL_FOLDER_NAME, null, repositoryId);
            }
            List<Tupple<Long, String>> hierarchy = new ArrayList<Tupple<Long, String>>();
            for (String segment : getPathSegments(relativeDir)) {
                // The name is cut before the lookup so that it matches the name insertFolder
                // stored, which was cut the same way. Without this, an overlong segment would
                // never be found and a new row would be inserted on every call.
                String name = JdbcUtils.trimToMaxLength(segment, NAME_MAX_LENGTH);
                Long folderId = findSubFolderId(con, repositoryId, parentId, name);
                if (folderId == null) {
                    folderId = insertFolder(con, name, parentId, repositoryId);
                }
                hierarchy.add(new Tupple<Long, String>(folderId, name));
                // Each level becomes the parent of the next. Example: root 5, relativeDir "a/b",
                // with "a" missing and "b" an existing row 12. Then "a" is inserted as 9 under 5,
                // and "b" is looked up under 9, not found, and inserted, say as 13. The result is
                // (13, [(9,"a"),(13,"b")]).
                parentId = folderId;
            }
            return new Tupple<Long, List<Tupple<Long, String>>>(parentId, hierarchy);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot get or create folder %s in repository %s", relativeDir, repositoryId), e);
        } finally {
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Walks up from the folder to the repository root. Returns (folderId, hierarchy below the
     * root), or null for a null id.
     */
    @Override
    public Tupple<Long, List<Tupple<Long, String>>> getFolderHierarchy(Long folderId) {
        log.debug(String.format("Getting hierarchy of folder %s", folderId));
        if (folderId == null) {
            return null;
        }
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // One statement is prepared and re-executed for each level of the walk.
            ps = con.prepareStatement("SELECT id, name, parent_folder_id, repository_id FROM folder WHERE id = ?");
            List<Tupple<Long, String>> hierarchy = new ArrayList<Tupple<Long, String>>();
            Long currentId = folderId;
            while (currentId != null) {
                ps.setLong(1, currentId);
                ResultSet rs = ps.executeQuery();
                Folder folder = mapSingleResult(rs);
                // The result set is closed before the statement runs again for the parent.
                rs.close();
                // The root (no parent) is not part of the hierarchy; a missing row ends the walk.
                if (folder == null || folder.getParentFolderId() == null) {
                    break;
                }
                hierarchy.add(new Tupple<Long, String>(folder.getId(), folder.getName()));
                currentId = folder.getParentFolderId();
            }
            // The walk collects leaf first, so reversing gives root-side first. Example: rows 1
            // (root), 2 "a" under 1, and 3 "b" under 2. Starting at 3 gives [(3,"b"),(2,"a")],
            // which reverses to [(2,"a"),(3,"b")].
            Collections.reverse(hierarchy);
            // The first element is always the id passed in, even when no row exists for it. In
            // that case, or for the root itself, the list is empty.
            return new Tupple<Long, List<Tupple<Long, String>>>(folderId, hierarchy);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot get hierarchy of folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public Long retrieveVirtualFolderId(Long repositoryId) {
        log.debug(String.format("Retrieving virtual folder of repository %s", repositoryId));
        Connection con = null;
        try {
            con = DatabaseManager.getConnection();
            // Unlike getOrCreateFolder, this never creates the root and returns null when the
            // repository has none.
            return findRootFolderId(con, repositoryId);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot retrieve virtual folder of repository %s", repositoryId), e);
        } finally {
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int getNumberOfMediaItems(Long folderId) {
        log.debug(String.format("Getting number of media items in folder %s", folderId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // All items directly in the folder are counted, with no filter by file type or access
            // group.
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM media_item WHERE folder_id = ?");
            ps.setLong(1, folderId);
            ResultSet rs = ps.executeQuery();
            // COUNT returns one row even for zero matches; this guard only covers a driver that
            // returns none.
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot get number of media items in folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int getNumberOfSubFolders(Long folderId, Long repositoryId, AccessGroup accessGroup) {
        log.debug(String.format("Getting number of subfolders of folder %s [%s]", folderId, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The access group table and condition fragments are spliced in around fixed text with
            // no spaces of their own, so each fragment must bring its own spacing or be empty.
            ps = con.prepareStatement("SELECT COUNT(folder.id) AS c FROM folder " + accessGroupTable(accessGroup)
                    + "WHERE folder.parent_folder_id = ? AND folder.repository_id = ?" + accessGroupConditionForFolder(accessGroup));
            ps.setLong(1, folderId);
            ps.setLong(2, repositoryId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot get number of subfolders of folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Folder> retrieveSubFolders(Long folderId, Long repositoryId, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of subfolders of folder %s (from=%s, count=%s) [%s]", folderId, startingIndex, requestedCount,
                accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The columns are aliased to the plain names that initFolder reads, so mapping works
            // when the access group join adds other tables.
            ps = con.prepareStatement("SELECT folder.id AS id, folder.name AS name, folder.parent_folder_id AS parent_folder_id, folder.repository_id AS repository_id FROM folder "
                    + accessGroupTable(accessGroup) + "WHERE folder.parent_folder_id = ? AND folder.repository_id = ? "
                    + accessGroupConditionForFolder(accessGroup) + "ORDER BY lower(folder.name) " + paginationQuery(startingIndex, requestedCount));
            ps.setLong(1, folderId);
            ps.setLong(2, repositoryId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of subfolders of folder %s", folderId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Subfolders count only when the object type supports containers, and the folder's items of
     * the file type only when it supports items.
     */
    @Override
    public int getNumberOfFoldersAndMediaItems(MediaFileType fileType, ObjectType objectType, AccessGroup accessGroup, Long folderId, Long repositoryId) {
        log.debug(String.format("Getting number of %s subfolders and items of folder %s (%s) [%s]", objectType, folderId, fileType, accessGroup));
        int count = 0;
        // Subfolders are counted for every file type. Only items are filtered by fileType.
        // Example: 3 visible subfolders and 4 matching items give 7 when the object type supports
        // both.
        if (objectType.supportsContainers()) {
            count += getNumberOfSubFolders(folderId, repositoryId, accessGroup);
        }
        if (objectType.supportsItems()) {
            Connection con = null;
            PreparedStatement ps = null;
            try {
                // This count uses a second connection, separate from the one getNumberOfSubFolders
                // used.
                con = DatabaseManager.getConnection();
                ps = con.prepareStatement("SELECT COUNT(media_item.id) AS c FROM media_item " + accessGroupTable(accessGroup)
                        + "WHERE media_item.folder_id = ? AND media_item.file_type = ?" + accessGroupConditionForMediaItem(accessGroup));
                ps.setLong(1, folderId);
                ps.setString(2, fileType.name());
                ResultSet rs = ps.executeQuery();
                // When the count row is missing, only the subfolder count, or 0, is returned.
                if (rs.next()) {
                    count += rs.getInt("c");
                }
            } catch (SQLException e) {
                throw new PersistenceException(String.format("Cannot get number of items of folder %s", folderId), e);
            } finally {
                JdbcUtils.closeStatement(ps);
                DatabaseManager.releaseConnection(con);
            }
        }
        return count;
    }

    /**
     * Flat list of the folders that directly hold media of the file type, ordered by name.
     */
    @Override
    public List<Folder> retrieveFoldersWithMedia(MediaFileType fileType, AccessGroup accessGroup, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of folders with %s media (from=%s, count=%s) [%s]", fileType, startingIndex, requestedCount,
                accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT folder.id AS id, folder.name AS name, folder.parent_folder_id AS parent_folder_id, folder.repository_id AS repository_id FROM folder "
                    + accessGroupTable(accessGroup)
                    + "WHERE EXISTS (SELECT media_item.id FROM media_item WHERE media_item.folder_id = folder.id AND media_item.file_type = ?) "
                    + accessGroupConditionForFolder(accessGroup) + "ORDER BY lower(folder.name), folder.id " + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, fileType.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of folders with %s media", fileType), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int getFoldersWithMediaCount(MediaFileType fileType, AccessGroup accessGroup) {
        log.debug(String.format("Retrieving number of folders with %s media [%s]", fileType, accessGroup));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // This uses the same filter as retrieveFoldersWithMedia, so it gives the total for
            // paging through that list.
            ps = con.prepareStatement("SELECT COUNT(folder.id) AS c FROM folder " + accessGroupTable(accessGroup)
                    + "WHERE EXISTS (SELECT media_item.id FROM media_item WHERE media_item.folder_id = folder.id AND media_item.file_type = ?)"
                    + accessGroupConditionForFolder(accessGroup));
            ps.setString(1, fileType.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of folders with %s media", fileType), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Folder> getFoldersInRepository(Long repositoryId) {
        log.debug(String.format("Retrieving list of folders in repository %s", repositoryId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The root row is included, ordered by id like the rest.
            ps = con.prepareStatement("SELECT id, name, parent_folder_id, repository_id FROM folder WHERE repository_id = ? ORDER BY id");
            ps.setLong(1, repositoryId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of folders in repository %s", repositoryId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    private Long findRootFolderId(Connection con, Long repositoryId) throws SQLException {
        PreparedStatement ps = null;
        try {
            // If several roots match, ordering by id makes the lowest id the one used.
            ps = con.prepareStatement("SELECT id FROM folder WHERE repository_id = ? AND parent_folder_id IS NULL AND name = ? ORDER BY id");
            ps.setLong(1, repositoryId);
            ps.setString(2, VIRTUAL_FOLDER_NAME);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return Long.valueOf(rs.getLong("id"));
            }
            return null;
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }

    private Long findSubFolderId(Connection con, Long repositoryId, Long parentFolderId, String name) throws SQLException {
        PreparedStatement ps = null;
        try {
            // parentFolderId is never null here: getOrCreateFolder always passes the root or a
            // folder it just found or inserted.
            ps = con.prepareStatement("SELECT id FROM folder WHERE repository_id = ? AND parent_folder_id = ? AND name = ? ORDER BY id");
            ps.setLong(1, repositoryId);
            ps.setLong(2, parentFolderId);
            ps.setString(3, name);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return Long.valueOf(rs.getLong("id"));
            }
            return null;
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }

    private Long insertFolder(Connection con, String name, Long parentFolderId, Long repositoryId) throws SQLException {
        PreparedStatement ps = null;
        try {
            // Inserts with the given connection and leaves it open. Unlike create, this does not
            // check or cut the name.
            ps = con.prepareStatement("INSERT INTO folder (name, parent_folder_id, repository_id) VALUES (?,?,?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, name);
            JdbcUtils.setLongValueOnStatement(ps, 2, parentFolderId);
            ps.setLong(3, repositoryId);
            ps.executeUpdate();
            return JdbcUtils.retrieveGeneratedID(ps);
        } finally {
            JdbcUtils.closeStatement(ps);
        }
    }

    /**
     * Splits a relative directory into its names, outermost first. Null gives an empty list;
     * empty and "." segments are skipped.
     */
    private List<String> getPathSegments(File relativeDir) {
        List<String> segments = new ArrayList<String>();
        File current = relativeDir;
        while (current != null) {
            String name = current.getName();
            // Example: "./music/rock" yields names "rock", "music" and "." while walking up. The
            // "." is skipped, and reversing gives [music, rock]. The empty name of a filesystem
            // root, as in "/a", is skipped too.
            if (ObjectValidator.isNotEmpty(name) && !".".equals(name)) {
                segments.add(name);
            }
            current = current.getParentFile();
        }
        Collections.reverse(segments);
        return segments;
    }

    protected Folder mapSingleResult(ResultSet rs) throws SQLException {
        // Only the first row is read, and null is returned when there is none.
        if (rs.next()) {
            return initFolder(rs);
        }
        return null;
    }

    protected List<Folder> mapResultSet(ResultSet rs) throws SQLException {
        List<Folder> result = new ArrayList<Folder>();
        while (rs.next()) {
            result.add(initFolder(rs));
        }
        return result;
    }

    private Folder initFolder(ResultSet rs) throws SQLException {
        // The id is the primary key, so the plain getLong is enough here.
        Long id = Long.valueOf(rs.getLong("id"));
        String name = rs.getString("name");
        // Read with JdbcUtils.getLongFromResultSet instead of getLong, which would turn a root's
        // SQL NULL parent into 0.
        Long parentFolderId = JdbcUtils.getLongFromResultSet(rs, "parent_folder_id");
        Long repositoryId = JdbcUtils.getLongFromResultSet(rs, "repository_id");

        Folder folder = new Folder(name, parentFolderId, repositoryId);
        folder.setId(id);
        return folder;
    }
}

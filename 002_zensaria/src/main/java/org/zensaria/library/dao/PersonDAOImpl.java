/*
 * Stores persons in the person table and links them to media items or music albums through
 * person_role rows, using plain JDBC. Every method that touches the database gets its own
 * connection from DatabaseManager, releases it in a finally block, and wraps SQLException in
 * PersistenceException. The add methods look up or create the person, then look up the role before
 * inserting one, so repeated calls reuse rows. The remove methods collect the affected person ids,
 * delete the roles, and pass the ids to removePersonsWithoutRoles, which runs a separate count and
 * delete for each person. The read methods map rows through mapSingleResult or mapResultSet, and
 * the paged queries end with the clause from paginationQuery.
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
import org.zensaria.db.dao.PersistenceException;
import org.zensaria.library.entities.Person;
import org.zensaria.util.JdbcUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persons and their roles. A person row exists only while at least one person_role row points at
 * it: the remove methods delete persons left without roles. A role links a person either to a
 * media item or to a music album. The methods that change persons or roles are synchronized, so a
 * person cannot be removed while another thread attaches a new role to it.
 */
public class PersonDAOImpl extends AbstractSortableItemDao implements PersonDAO {
    private static final Logger log = LoggerFactory.getLogger(PersonDAOImpl.class);

    /**
     * Names and sort names are cut to this many characters before they are stored and before a
     * lookup. A lookup of an overlong name therefore compares against the same cut value that was
     * stored.
     */
    private static final int NAME_MAX_LENGTH = 256;

    /**
     * Case-insensitive match on the name, cut to the stored length. Returns the first match or
     * null.
     */
    @Override
    public Person findPersonByName(String name) {
        log.debug(String.format("Reading a Person (name = %s)", name));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Comparing lower(name) with a lowered parameter makes the match ignore case. ORDER BY
            // id means mapSingleResult picks the lowest id when several rows share the name up to
            // case.
            ps = con.prepareStatement("SELECT id, name, sort_name FROM person WHERE lower(name) = ? ORDER BY id");
            // The name is cut with the same limit before it is lowered, the same limit
            // findOrCreatePerson applies when it inserts, so the two sides are compared on equal
            // terms.
            ps.setString(1, StringUtils.localeSafeToLowercase(JdbcUtils.trimToMaxLength(name, NAME_MAX_LENGTH)));
            ResultSet rs = ps.executeQuery();
            // mapSingleResult reads only the first row, so any later duplicates are ignored.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Person with name = %s", name), e);
        } finally {
            // Under JDBC, closing the statement also closes its ResultSet, so rs needs no close of
            // its own. The connection is released even when the query threw.
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public Person findPersonById(Long personId) {
        log.debug(String.format("Reading a Person (id = %s)", personId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id, name, sort_name FROM person WHERE id = ?");
            // setLong unboxes personId, so a null id throws NullPointerException here, before any
            // query runs, instead of a PersistenceException.
            ps.setLong(1, personId);
            ResultSet rs = ps.executeQuery();
            // Returns null when no row has this id.
            return mapSingleResult(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read Person with id = %s", personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns the id of the role linking the person to the media item. An existing role is
     * reused, so an unchanged person yields the same id again. A null or empty name adds nothing
     * and returns null.
     */
    @Override
    public synchronized Long addPersonToMedia(String personName, Person.RoleType role, Long mediaItemId) {
        if (ObjectValidator.isEmpty(personName)) {
            return null;
        }
        log.debug(String.format("Adding person %s as %s to media item %s", personName, role, mediaItemId));
        // Lookup-then-create runs inside this synchronized method. A second call on the same
        // instance with the same name waits, then finds the person that the first call created.
        Long personId = findOrCreatePerson(personName);
        // The match covers role type, person and media item together. One person holding two
        // different role types on one item therefore gets two rows, while repeating the same call
        // returns the existing id.
        Long roleId = getPersonRoleForMediaItem(role, personId, mediaItemId);
        if (roleId == null) {
            // Null for the album column ties the new role to the media item only.
            roleId = createRole(personId, role, mediaItemId, null);
        }
        return roleId;
    }

    /**
     * Same as addPersonToMedia, for a music album. A null or empty name adds nothing and returns
     * null.
     */
    @Override
    public synchronized Long addPersonToMusicAlbum(String personName, Person.RoleType role, Long albumId) {
        if (ObjectValidator.isEmpty(personName)) {
            return null;
        }
        log.debug(String.format("Adding person %s as %s to music album %s", personName, role, albumId));
        Long personId = findOrCreatePerson(personName);
        // The lookup is on music_album_id, so a role the person holds on a media item is not
        // reused here.
        Long roleId = getPersonRoleForMusicAlbum(role, personId, albumId);
        if (roleId == null) {
            // Null for the media item column ties the new role to the album only.
            roleId = createRole(personId, role, null, albumId);
        }
        return roleId;
    }

    /**
     * Deletes all roles of the media item, then the persons left without any role.
     */
    @Override
    public synchronized void removeAllPersonsFromMedia(Long mediaItemId) {
        log.debug(String.format("Removing all persons from media item %s", mediaItemId));
        List<Long> personIds = new ArrayList<Long>();
        Connection con = null;
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        try {
            con = DatabaseManager.getConnection();
            // The person ids must be read before the delete, because afterwards no row links them
            // to this item any more.
            ps = con.prepareStatement("SELECT DISTINCT person_id FROM person_role WHERE media_item_id = ?");
            ps.setLong(1, mediaItemId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                personIds.add(Long.valueOf(rs.getLong("person_id")));
            }
            // Removes every role of the item, of any role type, in one statement.
            ps2 = con.prepareStatement("DELETE FROM person_role WHERE media_item_id = ?");
            ps2.setLong(1, mediaItemId);
            ps2.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot remove persons from media item %s", mediaItemId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(ps2);
            DatabaseManager.releaseConnection(con);
        }
        // This runs after the finally block has released the connection, and it opens its own
        // connections. Persons who still hold roles on other items or albums are kept.
        removePersonsWithoutRoles(personIds);
    }

    /**
     * Deletes all roles of the album, then the persons left without any role. Returns the ids of
     * the persons deleted.
     */
    @Override
    public synchronized List<Long> removeAllPersonsFromMusicAlbum(Long albumId) {
        log.debug(String.format("Removing all persons from music album %s", albumId));
        List<Long> personIds = new ArrayList<Long>();
        Connection con = null;
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT DISTINCT person_id FROM person_role WHERE music_album_id = ?");
            ps.setLong(1, albumId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                personIds.add(Long.valueOf(rs.getLong("person_id")));
            }
            ps2 = con.prepareStatement("DELETE FROM person_role WHERE music_album_id = ?");
            ps2.setLong(1, albumId);
            ps2.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot remove persons from music album %s", albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(ps2);
            DatabaseManager.releaseConnection(con);
        }
        // The result lists only the persons actually deleted. If persons 4 and 9 were on the album
        // and 9 also has a role on a media item, the result is [4].
        return removePersonsWithoutRoles(personIds);
    }

    /**
     * The ids are person_role ids (the callers pass the ids from getRoleIDsForMediaItem). Deletes
     * those roles, then the persons left without any role.
     */
    @Override
    public synchronized void removePersonsAndRoles(List<Long> personIds) {
        // A null or empty list returns before any connection is taken.
        if (personIds == null || personIds.isEmpty()) {
            return;
        }
        log.debug(String.format("Removing roles %s and persons left without a role", personIds));
        // Several of the given roles may belong to one person, so person ids are collected without
        // duplicates and each person is checked once.
        List<Long> affectedPersonIds = new ArrayList<Long>();
        Connection con = null;
        PreparedStatement ps = null;
        PreparedStatement ps2 = null;
        try {
            con = DatabaseManager.getConnection();
            // Both statements are prepared once and reused for every id in the loop.
            ps = con.prepareStatement("SELECT person_id FROM person_role WHERE id = ?");
            ps2 = con.prepareStatement("DELETE FROM person_role WHERE id = ?");
            for (Long roleId : personIds) {
                // Null entries are skipped rather than unboxed, which would throw in setLong.
                if (roleId == null) {
                    continue;
                }
                ps.setLong(1, roleId);
                ResultSet rs = ps.executeQuery();
                // A role id with no row adds no person. Its delete still runs and changes nothing.
                if (rs.next()) {
                    Long personId = Long.valueOf(rs.getLong("person_id"));
                    if (!affectedPersonIds.contains(personId)) {
                        affectedPersonIds.add(personId);
                    }
                }
                // The result set is closed on each pass, before the select runs again for the next
                // id.
                rs.close();
                ps2.setLong(1, roleId);
                ps2.executeUpdate();
            }
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot remove roles %s", personIds), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            JdbcUtils.closeStatement(ps2);
            DatabaseManager.releaseConnection(con);
        }
        // The orphan check runs only after every role has been deleted. A person whose roles are
        // all in the list is therefore seen with zero roles and deleted.
        removePersonsWithoutRoles(affectedPersonIds);
    }

    @Override
    public List<Person> retrievePersonsWithRole(Person.RoleType role, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of persons with role %s (from=%s, count=%s)", role, startingIndex, requestedCount));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The IN subquery yields each person once, even when they hold the role on many items.
            // Sorting by lower(sort_name) and then id keeps page boundaries stable when sort names
            // tie.
            ps = con.prepareStatement("SELECT id, name, sort_name FROM person WHERE id IN (SELECT person_role.person_id FROM person_role WHERE person_role.role_type = ?) ORDER BY lower(sort_name), id "
                    + paginationQuery(startingIndex, requestedCount));
            // role_type is compared with the enum constant's name, the same form createRole
            // stores.
            ps.setString(1, role.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of persons with role %s", role), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int getPersonsWithRoleCount(Person.RoleType role) {
        log.debug(String.format("Retrieving number of persons with role %s", role));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // COUNT(DISTINCT person_id) counts the same set of persons that
            // retrievePersonsWithRole pages through, so it can serve as the total for paging.
            ps = con.prepareStatement("SELECT COUNT(DISTINCT person_id) AS c FROM person_role WHERE role_type = ?");
            ps.setString(1, role.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of persons with role %s", role), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int getRoleForPersonCount(Long personId) {
        log.debug(String.format("Retrieving number of roles of person %s", personId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Counts every role row of the person, of any type and on media items or albums.
            // removePersonsWithoutRoles deletes the person when this count is 0.
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM person_role WHERE person_id = ?");
            ps.setLong(1, personId);
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of roles of person %s", personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Person> retrievePersonsWithRoleForMediaItem(Person.RoleType role, Long mediaItemId) {
        log.debug(String.format("Retrieving list of persons with role %s for media item %s", role, mediaItemId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // A join instead of IN keeps one row per role, ordered by role id rather than by name.
            // A person with two matching role rows on the item would appear twice.
            ps = con.prepareStatement("SELECT person.id AS id, person.name AS name, person.sort_name AS sort_name FROM person, person_role WHERE person_role.person_id = person.id AND person_role.role_type = ? AND person_role.media_item_id = ? ORDER BY person_role.id");
            ps.setString(1, role.name());
            ps.setLong(2, mediaItemId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of persons with role %s for media item %s", role, mediaItemId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Person> retrievePersonsWithRoleForMusicAlbum(Person.RoleType role, Long albumId) {
        log.debug(String.format("Retrieving list of persons with role %s for music album %s", role, albumId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // The same join as the media-item variant, filtered on music_album_id instead.
            ps = con.prepareStatement("SELECT person.id AS id, person.name AS name, person.sort_name AS sort_name FROM person, person_role WHERE person_role.person_id = person.id AND person_role.role_type = ? AND person_role.music_album_id = ? ORDER BY person_role.id");
            ps.setString(1, role.name());
            ps.setLong(2, albumId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of persons with role %s for music album %s", role, albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Person> retrievePersonsForMediaItem(Long mediaItemId) {
        log.debug(String.format("Retrieving list of persons for media item %s", mediaItemId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Roles of any type count here, and each person appears once, sorted by sort name and
            // then id.
            ps = con.prepareStatement("SELECT id, name, sort_name FROM person WHERE id IN (SELECT person_role.person_id FROM person_role WHERE person_role.media_item_id = ?) ORDER BY lower(sort_name), id");
            ps.setLong(1, mediaItemId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of persons for media item %s", mediaItemId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Person> retrievePersonsForMusicAlbum(Long albumId) {
        log.debug(String.format("Retrieving list of persons for music album %s", albumId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Like retrievePersonsForMediaItem, but through music_album_id.
            ps = con.prepareStatement("SELECT id, name, sort_name FROM person WHERE id IN (SELECT person_role.person_id FROM person_role WHERE person_role.music_album_id = ?) ORDER BY lower(sort_name), id");
            ps.setLong(1, albumId);
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of persons for music album %s", albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public Long getPersonRoleForMediaItem(Person.RoleType role, Long personId, Long mediaItemId) {
        log.debug(String.format("Reading role %s of person %s for media item %s", role, personId, mediaItemId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // When duplicate role rows exist, ORDER BY id returns the lowest id. A null result is
            // what makes addPersonToMedia insert a new role.
            ps = con.prepareStatement("SELECT id FROM person_role WHERE role_type = ? AND person_id = ? AND media_item_id = ? ORDER BY id");
            ps.setString(1, role.name());
            ps.setLong(2, personId);
            ps.setLong(3, mediaItemId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return Long.valueOf(rs.getLong("id"));
            }
            return null;
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read role %s of person %s for media item %s", role, personId, mediaItemId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public Long getPersonRoleForMusicAlbum(Person.RoleType role, Long personId, Long albumId) {
        log.debug(String.format("Reading role %s of person %s for music album %s", role, personId, albumId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Same lookup on music_album_id, used by addPersonToMusicAlbum to decide whether to
            // insert.
            ps = con.prepareStatement("SELECT id FROM person_role WHERE role_type = ? AND person_id = ? AND music_album_id = ? ORDER BY id");
            ps.setString(1, role.name());
            ps.setLong(2, personId);
            ps.setLong(3, albumId);
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                return Long.valueOf(rs.getLong("id"));
            }
            return null;
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read role %s of person %s for music album %s", role, personId, albumId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns a modifiable list; callers remove the ids still in use from it.
     */
    @Override
    public List<Long> getRoleIDsForMediaItem(Person.RoleType role, Long mediaItemId) {
        log.debug(String.format("Reading ids of %s roles for media item %s", role, mediaItemId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("SELECT id FROM person_role WHERE role_type = ? AND media_item_id = ? ORDER BY id");
            ps.setString(1, role.name());
            ps.setLong(2, mediaItemId);
            ResultSet rs = ps.executeQuery();
            // A fresh ArrayList, so callers can remove the ids still in use and pass the rest to
            // removePersonsAndRoles.
            List<Long> result = new ArrayList<Long>();
            while (rs.next()) {
                result.add(Long.valueOf(rs.getLong("id")));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read ids of %s roles for media item %s", role, mediaItemId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Initials are the upper-cased first character of the sort name, the same value as
     * Person.getInitial().
     */
    @Override
    public List<String> retrievePersonInitials(Person.RoleType role, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of initials of persons with role %s (from=%s, count=%s)", role, startingIndex, requestedCount));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Rows with a null or empty sort_name are skipped because they have no first
            // character. DISTINCT on the upper-cased character folds 'a' and 'A' into one entry,
            // so sort names 'apple', 'Avenue' and 'birch' give A and B.
            ps = con.prepareStatement("SELECT DISTINCT UPPER(SUBSTR(person.sort_name,1,1)) AS initial FROM person WHERE person.sort_name IS NOT NULL AND LENGTH(person.sort_name) > 0 AND person.id IN (SELECT person_role.person_id FROM person_role WHERE person_role.role_type = ?) ORDER BY initial "
                    + paginationQuery(startingIndex, requestedCount));
            ps.setString(1, role.name());
            ResultSet rs = ps.executeQuery();
            List<String> result = new ArrayList<String>();
            while (rs.next()) {
                result.add(rs.getString("initial"));
            }
            return result;
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of initials of persons with role %s", role), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrievePersonInitialsCount(Person.RoleType role) {
        log.debug(String.format("Retrieving number of initials of persons with role %s", role));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Counts the same distinct initials that retrievePersonInitials lists, without paging,
            // as the total for that list.
            ps = con.prepareStatement("SELECT COUNT(DISTINCT UPPER(SUBSTR(person.sort_name,1,1))) AS c FROM person WHERE person.sort_name IS NOT NULL AND LENGTH(person.sort_name) > 0 AND person.id IN (SELECT person_role.person_id FROM person_role WHERE person_role.role_type = ?)");
            ps.setString(1, role.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of initials of persons with role %s", role), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public List<Person> retrievePersonsForInitial(String initial, Person.RoleType role, int startingIndex, int requestedCount) {
        log.debug(String.format("Retrieving list of persons with role %s for initial %s (from=%s, count=%s)", role, initial, startingIndex,
                requestedCount));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // initial is compared with the upper-cased first character of sort_name. An initial
            // taken from retrievePersonInitials matches it as is.
            ps = con.prepareStatement("SELECT id, name, sort_name FROM person WHERE person.sort_name IS NOT NULL AND LENGTH(person.sort_name) > 0 AND UPPER(SUBSTR(person.sort_name,1,1)) = ? AND person.id IN (SELECT person_role.person_id FROM person_role WHERE person_role.role_type = ?) ORDER BY lower(sort_name), id "
                    + paginationQuery(startingIndex, requestedCount));
            // The parameter order follows the query text: initial first, then role type.
            ps.setString(1, initial);
            ps.setString(2, role.name());
            ResultSet rs = ps.executeQuery();
            return mapResultSet(rs);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read list of persons with role %s for initial %s", role, initial), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    @Override
    public int retrievePersonsForInitialCount(String initial, Person.RoleType role) {
        log.debug(String.format("Retrieving number of persons with role %s for initial %s", role, initial));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            // Applies the same filters as retrievePersonsForInitial, so the count is the total for
            // its pages.
            ps = con.prepareStatement("SELECT COUNT(id) AS c FROM person WHERE person.sort_name IS NOT NULL AND LENGTH(person.sort_name) > 0 AND UPPER(SUBSTR(person.sort_name,1,1)) = ? AND person.id IN (SELECT person_role.person_id FROM person_role WHERE person_role.role_type = ?)");
            ps.setString(1, initial);
            ps.setString(2, role.name());
            ResultSet rs = ps.executeQuery();
            if (!rs.next()) {
                return 0;
            }
            return rs.getInt("c");
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot read number of persons with role %s for initial %s", role, initial), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Returns the id of the person with the name, creating the person when there is none.
     */
    private Long findOrCreatePerson(String personName) {
        // Reuses the case-insensitive lookup, so 'the band' after 'The Band' returns the existing
        // person's id instead of adding a row.
        Person person = findPersonByName(personName);
        if (person != null) {
            return person.getId();
        }
        log.debug(String.format("Creating a new Person (name = %s)", personName));
        // The name is cut before the insert so the stored value equals what findPersonByName
        // compares against.
        String name = JdbcUtils.trimToMaxLength(personName, NAME_MAX_LENGTH);
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("INSERT INTO person (name, sort_name) VALUES (?,?)", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, name);
            // The sort name is built by createSortName from the already cut name, then cut to the
            // same limit.
            ps.setString(2, JdbcUtils.trimToMaxLength(createSortName(name), NAME_MAX_LENGTH));
            ps.executeUpdate();
            // Returns the key the database generated for the new row, requested by
            // RETURN_GENERATED_KEYS in the prepare call.
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create Person with name %s", personName), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Exactly one of mediaItemId and albumId is set.
     */
    private Long createRole(Long personId, Person.RoleType role, Long mediaItemId, Long albumId) {
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("INSERT INTO person_role (person_id, role_type, media_item_id, music_album_id) VALUES (?,?,?,?)",
                    Statement.RETURN_GENERATED_KEYS);
            ps.setLong(1, personId);
            ps.setString(2, role.name());
            // Both foreign keys go through setLongValueOnStatement because one of them is null in
            // every call this class makes.
            JdbcUtils.setLongValueOnStatement(ps, 3, mediaItemId);
            JdbcUtils.setLongValueOnStatement(ps, 4, albumId);
            ps.executeUpdate();
            return JdbcUtils.retrieveGeneratedID(ps);
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot create role %s for person %s", role, personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Deletes those of the persons that no longer have any role, and returns their ids.
     */
    private List<Long> removePersonsWithoutRoles(List<Long> personIds) {
        // Collects only the ids actually deleted, which removeAllPersonsFromMusicAlbum returns to
        // its caller.
        List<Long> removed = new ArrayList<Long>();
        for (Long personId : personIds) {
            // Each id costs one count query and at most one delete, each on its own connection.
            if (getRoleForPersonCount(personId) == 0) {
                deletePerson(personId);
                removed.add(personId);
            }
        }
        return removed;
    }

    private void deletePerson(Long personId) {
        log.debug(String.format("Deleting a Person (id = %s)", personId));
        Connection con = null;
        PreparedStatement ps = null;
        try {
            con = DatabaseManager.getConnection();
            ps = con.prepareStatement("DELETE FROM person WHERE id = ?");
            ps.setLong(1, personId);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new PersistenceException(String.format("Cannot delete Person with id = %s", personId), e);
        } finally {
            JdbcUtils.closeStatement(ps);
            DatabaseManager.releaseConnection(con);
        }
    }

    /**
     * Maps only the first row and returns null when there is none.
     */
    protected Person mapSingleResult(ResultSet rs) throws SQLException {
        if (rs.next()) {
            return initPerson(rs);
        }
        return null;
    }

    /**
     * Returns an empty list, not null, when the query matched no rows.
     */
    protected List<Person> mapResultSet(ResultSet rs) throws SQLException {
        List<Person> result = new ArrayList<Person>();
        while (rs.next()) {
            result.add(initPerson(rs));
        }
        return result;
    }

    /**
     * Columns are read by name, so every query that feeds this method must return id, name and
     * sort_name under those names. The join queries do this with AS.
     */
    private Person initPerson(ResultSet rs) throws SQLException {
        Long id = Long.valueOf(rs.getLong("id"));
        String name = rs.getString("name");
        String sortName = rs.getString("sort_name");

        Person person = new Person(name);
        person.setId(id);
        // The sort name comes from the stored column instead of being rebuilt from the name.
        person.setSortName(sortName);
        return person;
    }
}

/*
 * Declares person lookups and the links between persons in a role and media items or music albums.
 * Links are created from a person name and return an id as Long. Paged queries take startingIndex
 * and requestedCount, and each has a matching count method so callers can page through the full
 * set.
 */
package org.zensaria.library.dao;

import java.util.List;

import org.zensaria.library.entities.Person;

public abstract interface PersonDAO {
    public abstract Person findPersonByName(String name);

    public abstract Person findPersonById(Long personId);

    /**
     * Takes the person by name rather than by id and returns a Long id from the link operation.
     */
    public abstract Long addPersonToMedia(String personName, Person.RoleType role, Long mediaItemId);

    public abstract Long addPersonToMusicAlbum(String personName, Person.RoleType role, Long albumId);

    public abstract void removeAllPersonsFromMedia(Long mediaItemId);

    /**
     * Unlike removeAllPersonsFromMedia, this returns a list of ids, the same type that
     * removePersonsAndRoles accepts.
     */
    public abstract List<Long> removeAllPersonsFromMusicAlbum(Long albumId);

    public abstract void removePersonsAndRoles(List<Long> personIds);

    public abstract List<Person> retrievePersonsWithRole(Person.RoleType role, int startingIndex, int requestedCount);

    public abstract int getPersonsWithRoleCount(Person.RoleType role);

    public abstract int getRoleForPersonCount(Long personId);

    public abstract List<Person> retrievePersonsWithRoleForMediaItem(Person.RoleType role, Long mediaItemId);

    public abstract List<Person> retrievePersonsWithRoleForMusicAlbum(Person.RoleType role, Long albumId);

    public abstract List<Person> retrievePersonsForMediaItem(Long mediaItemId);

    public abstract List<Person> retrievePersonsForMusicAlbum(Long albumId);

    public abstract Long getPersonRoleForMediaItem(Person.RoleType role, Long personId, Long mediaItemId);

    public abstract Long getPersonRoleForMusicAlbum(Person.RoleType role, Long personId, Long albumId);

    public abstract List<Long> getRoleIDsForMediaItem(Person.RoleType role, Long mediaItemId);

    /**
     * Paged like retrievePersonsWithRole, with retrievePersonInitialsCount giving the matching
     * total.
     */
    public abstract List<String> retrievePersonInitials(Person.RoleType role, int startingIndex, int requestedCount);

    public abstract int retrievePersonInitialsCount(Person.RoleType role);

    public abstract List<Person> retrievePersonsForInitial(String initial, Person.RoleType role, int startingIndex, int requestedCount);

    public abstract int retrievePersonsForInitialCount(String initial, Person.RoleType role);
}

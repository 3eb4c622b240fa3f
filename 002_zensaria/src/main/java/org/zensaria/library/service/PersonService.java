/*
 * Read-only facade over the person DAO, with every method forwarding its arguments unchanged.
 * Persons are filtered by role, and list methods are paired with count methods that share the same
 * filter for paging.
 */
package org.zensaria.library.service;

import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.Person;

public class PersonService implements Service {

    public static Person getPerson(Long personId) {
        return DAOFactory.getPersonDAO().findPersonById(personId);
    }

    public static List<Person> getListOfPersons(Person.RoleType role, int startingIndex, int requestedCount) {
        return DAOFactory.getPersonDAO().retrievePersonsWithRole(role, startingIndex, requestedCount);
    }

    public static int getNumberOfPersons(Person.RoleType role) {
        return DAOFactory.getPersonDAO().getPersonsWithRoleCount(role);
    }

    /**
     * The arguments are forwarded in the DAO's order: role first, then media item id.
     */
    public static List<Person> getListOfPersonsForMediaItem(Long mediaItemId, Person.RoleType roleType) {
        return DAOFactory.getPersonDAO().retrievePersonsWithRoleForMediaItem(roleType, mediaItemId);
    }

    /**
     * Initials are paged per role, and getListOfPersonsForInitial then narrows the persons of that
     * role to one initial.
     */
    public static List<String> getListOfPersonInitials(Person.RoleType role, int startingIndex, int requestedCount) {
        return DAOFactory.getPersonDAO().retrievePersonInitials(role, startingIndex, requestedCount);
    }

    public static int getNumberOfPersonInitials(Person.RoleType role) {
        return DAOFactory.getPersonDAO().retrievePersonInitialsCount(role);
    }

    public static List<Person> getListOfPersonsForInitial(String initial, Person.RoleType role, int startingIndex, int requestedCount) {
        return DAOFactory.getPersonDAO().retrievePersonsForInitial(initial, role, startingIndex, requestedCount);
    }

    public static int getNumberOfPersonsForInitial(String initial, Person.RoleType role) {
        return DAOFactory.getPersonDAO().retrievePersonsForInitialCount(initial, role);
    }

}

/*
 * Read-only access to people through the person DAO: lookup by id, people with a given role either
 * paged across the library or for one media item or music album, and browsing by initial. Each
 * paged list has a count method that returns the total for the same role, and for the same initial
 * where one is given, so callers can page through the full set.
 */
package org.zensaria.library.local.service;

import java.util.List;

import org.zensaria.db.dao.DAOFactory;
import org.zensaria.library.entities.Person;
import org.zensaria.library.service.Service;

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
	 * The DAO takes the role first and the media item id second, the reverse of this method's
	 * parameters.
	 */
	public static List<Person> getListOfPersonsForMediaItem(Long mediaItemId, Person.RoleType roleType) {
		return DAOFactory.getPersonDAO().retrievePersonsWithRoleForMediaItem(roleType, mediaItemId);
	}

	/**
	 * Same reversed argument order as getListOfPersonsForMediaItem, with an album id.
	 */
	public static List<Person> getListOfPersonsForMusicAlbum(Long albumId, Person.RoleType roleType) {
		return DAOFactory.getPersonDAO().retrievePersonsWithRoleForMusicAlbum(roleType, albumId);
	}

	/**
	 * Initials form the first browse level; a returned initial is then passed to
	 * getListOfPersonsForInitial with the same role.
	 */
	public static List<String> getListOfPersonInitials(Person.RoleType role, int startingIndex, int requestedCount) {
		return DAOFactory.getPersonDAO().retrievePersonInitials(role, startingIndex, requestedCount);
	}

	public static int getNumberOfPersonInitials(Person.RoleType role) {
		return DAOFactory.getPersonDAO().retrievePersonInitialsCount(role);
	}

	/**
	 * Paged by startingIndex and requestedCount; getNumberOfPersonsForInitial gives the total for
	 * the same initial and role.
	 */
	public static List<Person> getListOfPersonsForInitial(String initial, Person.RoleType role, int startingIndex, int requestedCount) {
		return DAOFactory.getPersonDAO().retrievePersonsForInitial(initial, role, startingIndex, requestedCount);
	}

	public static int getNumberOfPersonsForInitial(String initial, Person.RoleType role) {
		return DAOFactory.getPersonDAO().retrievePersonsForInitialCount(initial, role);
	}



}

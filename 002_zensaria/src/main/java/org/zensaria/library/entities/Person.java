package org.zensaria.library.entities;

import org.zensaria.db.entities.PersistedEntity;

/**
 * A person linked to media items or music albums through roles. The sort name stays null until
 * set.
 */
public class Person extends PersistedEntity {

	/**
	 * Stored by name() in person_role.role_type.
	 */
	public enum RoleType {
		ARTIST, COMPOSER, ALBUM_ARTIST, ACTOR, DIRECTOR, PRODUCER;
	}

	private String name;
	private String sortName;

	public Person(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	/**
	 * The upper-case first character of the sort name, as the DAO computes it with
	 * UPPER(SUBSTR(sort_name,1,1)). Null when there is no sort name.
	 */
	public String getInitial() {
		if (sortName == null || sortName.length() == 0) {
			return null;
		}
		return sortName.substring(0, 1).toUpperCase();
	}
}

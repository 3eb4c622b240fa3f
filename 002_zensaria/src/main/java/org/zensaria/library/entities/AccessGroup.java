package org.zensaria.library.entities;

import org.zensaria.db.entities.PersistedEntity;

/**
 * A group of repositories a renderer may access. ANY stands for no restriction: it has no id and
 * is only ever compared by reference.
 */
public class AccessGroup extends PersistedEntity {

	/**
	 * Id of the stored group that every repository belongs to.
	 */
	public static final Long NO_LIMIT_ACCESS_GROUP_ID = 1L;

	public static final AccessGroup ANY = new AccessGroup("any");

	private String name;

	public AccessGroup(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return String.format("AccessGroup [id=%s, name=%s]", id, name);
	}
}

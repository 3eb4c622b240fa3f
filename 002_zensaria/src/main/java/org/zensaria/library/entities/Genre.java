/*
 * Genre record whose name is fixed at construction and has no setter.
 */
package org.zensaria.library.entities;

import org.zensaria.db.entities.PersistedEntity;

public class Genre extends PersistedEntity {

	private String name;

	public Genre(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

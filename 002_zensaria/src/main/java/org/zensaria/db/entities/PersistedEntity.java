package org.zensaria.db.entities;

import java.io.Serializable;

/**
 * Base class of entities stored with a generated numeric id. Two entities are equal when they are
 * of the same class and have the same non-null id. An entity without an id is equal only to
 * itself.
 */
public abstract class PersistedEntity implements Serializable {

	private static final long serialVersionUID = -4785120942713541166L;

	protected Long id;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * Entities without an id all share the hash 0. The hash changes once the id is set.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		PersistedEntity other = (PersistedEntity) obj;
		return id != null && id.equals(other.id);
	}
}

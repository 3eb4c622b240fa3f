/*
 * Contract shared by the DAOs: create returns the new row's id, and read and delete address a row
 * by that id.
 */
package org.zensaria.db.dao;

public abstract interface GenericDAO<T> {
	public abstract long create(T newInstance) throws InvalidArgumentException, PersistenceException;

	public abstract T read(Long id) throws PersistenceException;

	public abstract void update(T transientObject) throws InvalidArgumentException, PersistenceException;

	public abstract void delete(Long id) throws PersistenceException;
}

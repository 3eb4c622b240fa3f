package org.zensaria.db.dao;

/**
 * Thrown by the DAO classes when a database operation fails. It is unchecked, so DAO methods do
 * not declare it.
 */
public class PersistenceException extends RuntimeException {

	private static final long serialVersionUID = -6307716350946210541L;

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 * @param cause
	 *            The nested exception
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}

package org.zensaria.db.dao;

/**
 * Thrown by the DAO classes when data required for an operation is missing. It is unchecked, so
 * DAO methods do not declare it.
 */
public class InvalidArgumentException extends RuntimeException {

	private static final long serialVersionUID = 4520937381045338412L;

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 */
	public InvalidArgumentException(String message) {
		super(message);
	}
}

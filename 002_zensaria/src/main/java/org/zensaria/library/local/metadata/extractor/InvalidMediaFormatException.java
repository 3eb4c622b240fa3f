package org.zensaria.library.local.metadata.extractor;

/**
 * The invalid media format exception
 * 
 */
public class InvalidMediaFormatException extends Exception {
	/**
	 * This fixed serial identifier keeps the serialized form stable.
	 */
	private static final long serialVersionUID = -313705664295140245L;

	/**
	 * Create an instance of the exception
	 */
	public InvalidMediaFormatException() {
	}

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 * @param cause
	 *            The nested exception
	 */
	public InvalidMediaFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 */
	public InvalidMediaFormatException(String message) {
		super(message);
	}

	/**
	 * Create an instance of the exception
	 * 
	 * @param cause
	 *            The nested exception
	 */
	public InvalidMediaFormatException(Throwable cause) {
		super(cause);
	}
}

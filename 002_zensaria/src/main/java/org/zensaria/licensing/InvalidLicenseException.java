package org.zensaria.licensing;

/**
 * Thrown when a license cannot be loaded or fails validation. The message describes the reason.
 */
public class InvalidLicenseException extends Exception {

	private static final long serialVersionUID = 8814317626254310952L;

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 */
	public InvalidLicenseException(String message) {
		super(message);
	}

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 * @param cause
	 *            The nested exception
	 */
	public InvalidLicenseException(String message, Throwable cause) {
		super(message, cause);
	}
}

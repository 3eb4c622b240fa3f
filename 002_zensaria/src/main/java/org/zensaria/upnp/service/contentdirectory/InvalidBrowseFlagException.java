/*
 * Unchecked exception for a rejected browse flag; each constructor only forwards its message and
 * cause to RuntimeException, so callers need not declare it.
 */
package org.zensaria.upnp.service.contentdirectory;

public class InvalidBrowseFlagException extends RuntimeException {

	private static final long serialVersionUID = 4548915322234063569L;

	public InvalidBrowseFlagException() {
		super();
	}

	public InvalidBrowseFlagException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidBrowseFlagException(String message) {
		super(message);
	}

	public InvalidBrowseFlagException(Throwable cause) {
		super(cause);
	}

}

/*
 * Checked exception signalling that a thumbnail could not be obtained; its four constructors
 * mirror Exception's, taking a message, a cause, both or neither.
 */
package org.zensaria.library.online;

public class CannotRetrieveThumbnailException extends Exception {
	private static final long serialVersionUID = 3818361224060004057L;

	public CannotRetrieveThumbnailException() {
	}

	public CannotRetrieveThumbnailException(String message, Throwable cause) {
		super(message, cause);
	}

	public CannotRetrieveThumbnailException(String message) {
		super(message);
	}

	public CannotRetrieveThumbnailException(Throwable cause) {
		super(cause);
	}
}

/*
 * Checked exception for a request URI that cannot be parsed; RequestedResourceDescriptor wraps the
 * underlying parsing error as its cause.
 */
package org.zensaria.upnp.protocol.http.transport;

public class InvalidResourceRequestException extends Exception {
	private static final long serialVersionUID = 3044601649780819077L;

	public InvalidResourceRequestException() {
	}

	public InvalidResourceRequestException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidResourceRequestException(String message) {
		super(message);
	}

	public InvalidResourceRequestException(Throwable cause) {
		super(cause);
	}

}

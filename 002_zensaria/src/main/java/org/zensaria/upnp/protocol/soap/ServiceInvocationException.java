package org.zensaria.upnp.protocol.soap;

/**
 * Raised when a control request cannot be turned into a service operation call or its response
 * cannot be built.
 */
public class ServiceInvocationException extends Exception {
	private static final long serialVersionUID = -4126870582470913310L;

	public ServiceInvocationException() {
	}

	public ServiceInvocationException(String message) {
		super(message);
	}

	public ServiceInvocationException(String message, Throwable cause) {
		super(message, cause);
	}

}

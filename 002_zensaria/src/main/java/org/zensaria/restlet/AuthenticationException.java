/*
 * Unchecked exception holding only a message, so methods that throw it need not declare it.
 */
package org.zensaria.restlet;

/**
 * ZensariaStatusService maps this to 401 Unauthorized.
 */
public class AuthenticationException extends RuntimeException {

	private static final long serialVersionUID = 2650375093542046829L;

	public AuthenticationException(String message) {
		super(message);
	}

}

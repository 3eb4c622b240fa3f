package org.zensaria.restlet;

/**
 * ZensariaStatusService maps this to 503 Service Unavailable.
 */
public class ServerUnavailableException extends RuntimeException {

	private static final long serialVersionUID = -1538873212806471952L;

	public ServerUnavailableException() {
	}

}

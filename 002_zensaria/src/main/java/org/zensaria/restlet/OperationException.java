package org.zensaria.restlet;

/**
 * An operation requested by the client failed. ZensariaStatusService maps this to 500 Internal
 * Server Error; the error code is copied into the result body.
 */
public class OperationException extends AbstractRestfulException {

	private static final long serialVersionUID = -3052794561382318046L;

	public OperationException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

}

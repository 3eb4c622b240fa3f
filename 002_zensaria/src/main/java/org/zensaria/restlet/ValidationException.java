package org.zensaria.restlet;

import java.util.List;

/**
 * ZensariaStatusService maps this to 400 Bad Request. The error code and any parameters are copied
 * into the result body sent to the client.
 */
public class ValidationException extends AbstractRestfulException {

	private static final long serialVersionUID = -926366811526462237L;

	public ValidationException(int errorCode) {
		super(errorCode);
	}

	public ValidationException(int errorCode, List<String> parameters) {
		super(errorCode, parameters);
	}

	public ValidationException(String message, int errorCode) {
		super(message, errorCode);
	}

	public ValidationException(String message, Throwable cause, int errorCode) {
		super(message, cause, errorCode);
	}

	public ValidationException(String message, Throwable cause, int errorCode, List<String> parameters) {
		super(message, cause, errorCode, parameters);
	}

	public ValidationException(Throwable cause, int errorCode) {
		super(cause, errorCode);
	}

}

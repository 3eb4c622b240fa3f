package org.zensaria.restlet;

import java.util.List;

/**
 * Base of the failures that carry an error code, and optionally parameters, to the REST client.
 * ZensariaStatusService copies both into the result body; the HTTP status depends on the subclass.
 */
public abstract class AbstractRestfulException extends RuntimeException {

	private static final long serialVersionUID = 4412808377350930671L;

	private int errorCode;
	/**
	 * Null when the constructor used takes no parameters.
	 */
	private List<String> parameters;

	public AbstractRestfulException(int errorCode) {
		this.errorCode = errorCode;
	}

	public AbstractRestfulException(int errorCode, List<String> parameters) {
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public AbstractRestfulException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public AbstractRestfulException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public AbstractRestfulException(String message, Throwable cause, int errorCode, List<String> parameters) {
		super(message, cause);
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public AbstractRestfulException(Throwable cause, int errorCode) {
		super(cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public List<String> getParameters() {
		return parameters;
	}

}

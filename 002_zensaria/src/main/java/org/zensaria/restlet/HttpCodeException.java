package org.zensaria.restlet;

/**
 * ZensariaStatusService answers with the HTTP status code held here. The result body carries no
 * error code.
 */
public class HttpCodeException extends RuntimeException {

	private static final long serialVersionUID = 7203145526370281963L;

	private int httpCode;

	public HttpCodeException(int httpCode) {
		this.httpCode = httpCode;
	}

	public HttpCodeException(int httpCode, String message, Throwable cause) {
		super(message, cause);
		this.httpCode = httpCode;
	}

	public int getHttpCode() {
		return httpCode;
	}

}

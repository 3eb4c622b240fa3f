package org.zensaria.restlet;

import java.util.List;

/**
 * Result of an operation. A null error code means success; otherwise the client shows the message
 * error_&lt;errorCode&gt;, with the parameters filling its placeholders.
 */
public class ResultRepresentation {

	private Integer errorCode;
	private List<String> parameters;

	public ResultRepresentation(Integer errorCode, List<String> parameters) {
		this.errorCode = errorCode;
		this.parameters = parameters;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public List<String> getParameters() {
		return parameters;
	}

}

/*
 * Holds the outcome of a service operation: either named output values or an InvocationError.
 * ServiceInvoker writes a fault when the error is set, and otherwise writes the output values.
 */
package org.zensaria.upnp.protocol.soap;

import java.util.LinkedHashMap;
import java.util.Map;

public class OperationResult {

	/**
	 * Insertion order sets the element order in the response, and it decides which value a
	 * QueryStateVariable response returns, since only the first is used.
	 */
	private Map<String, Object> outputParameters = new LinkedHashMap<String, Object>();
	private InvocationError error;

	public OperationResult() {
	}

	public OperationResult(InvocationError error) {
		this.error = error;
	}

	public void addOutputParameter(String name, Object value) {
		this.outputParameters.put(name, value);
	}

	public Map<String, Object> getOutputParameters() {
		return this.outputParameters;
	}

	public InvocationError getError() {
		return this.error;
	}

	public void setError(InvocationError error) {
		this.error = error;
	}
}

package org.zensaria.renderer;

public class CannotResolveRendererProfileException extends Exception {

	private static final long serialVersionUID = -2158509340066161168L;

	public CannotResolveRendererProfileException() {
	}

	/**
	 * Constructs an instance of <code>CannotResolveRendererProfileException</code> with the specified detail message.
	 * @param msg the detail message.
	 */
	public CannotResolveRendererProfileException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public CannotResolveRendererProfileException(String msg) {
		super(msg);
	}

	public CannotResolveRendererProfileException(Throwable cause) {
		super(cause);
	}

}

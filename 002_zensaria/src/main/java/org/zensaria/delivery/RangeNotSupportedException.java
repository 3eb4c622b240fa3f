/*
 * Checked exception that readFileChunk throws after a 200 response; OnlineInputStream catches it
 * and switches to reading the whole response stream.
 */
package org.zensaria.delivery;

public class RangeNotSupportedException extends Exception {
	private static final long serialVersionUID = -1350679542734185819L;

	public RangeNotSupportedException() {
	}

	public RangeNotSupportedException(String message, Throwable cause) {
		super(message, cause);
	}

	public RangeNotSupportedException(String message) {
		super(message);
	}

	public RangeNotSupportedException(Throwable cause) {
		super(cause);
	}
}

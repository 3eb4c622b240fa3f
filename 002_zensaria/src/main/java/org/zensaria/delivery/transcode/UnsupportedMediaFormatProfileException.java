/*
 * Checked exception raised when a requested profile conversion cannot be done; its four
 * constructors follow those of Exception and take a message, a cause, both or neither.
 */
package org.zensaria.delivery.transcode;

/**
 * Exception thrown when unsupported media format is required to be transcoded
 * 
 */
public class UnsupportedMediaFormatProfileException extends Exception {
	private static final long serialVersionUID = -7866787592738413431L;

	public UnsupportedMediaFormatProfileException() {
	}

	public UnsupportedMediaFormatProfileException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedMediaFormatProfileException(String message) {
		super(message);
	}

	public UnsupportedMediaFormatProfileException(Throwable cause) {
		super(cause);
	}
}

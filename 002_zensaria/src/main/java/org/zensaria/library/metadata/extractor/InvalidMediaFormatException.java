package org.zensaria.library.metadata.extractor;

/**
 * Exception indicating that the media file is considered to have invalid format
 * 
 */
public class InvalidMediaFormatException extends Exception {

	/**
	 * Checked exception, so every caller of extract() must handle or declare it.
	 */
	private static final long serialVersionUID = -313705664295140245L;

	public InvalidMediaFormatException() {
	}

	public InvalidMediaFormatException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidMediaFormatException(String message) {
		super(message);
	}

	public InvalidMediaFormatException(Throwable cause) {
		super(cause);
	}

}

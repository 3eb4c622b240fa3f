package org.zensaria.library.local.metadata.extractor;

/**
 * The metadata source not accessible
 * 
 */
public class MetadataSourceNotAccessibleException extends Exception {
	/**
	 * This fixed serial identifier keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 6651254433838802508L;

	/**
	 * Create an instance of the exception
	 */
	public MetadataSourceNotAccessibleException() {
	}

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 * @param cause
	 *            The nested exception
	 */
	public MetadataSourceNotAccessibleException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create an instance of the exception
	 * 
	 * @param message
	 *            Exception message
	 */
	public MetadataSourceNotAccessibleException(String message) {
		super(message);
	}

	/**
	 * Create an instance of the exception
	 * 
	 * @param cause
	 *            The nested exception
	 */
	public MetadataSourceNotAccessibleException(Throwable cause) {
		super(cause);
	}
}

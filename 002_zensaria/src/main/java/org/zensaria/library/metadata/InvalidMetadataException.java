package org.zensaria.library.metadata;

/**
 * Thrown when metadata lacks what is needed to add the item to the library.
 */
public class InvalidMetadataException extends Exception {

	private static final long serialVersionUID = 2958446127431209574L;

	public InvalidMetadataException(String message) {
		super(message);
	}
}

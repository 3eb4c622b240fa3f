package org.zensaria.upnp.service.contentdirectory.classes;

/**
 * Thrown when a resource lacks the values its URL is built from.
 */
public class InvalidResourceException extends Exception {

    private static final long serialVersionUID = 2217392468720573416L;

    public InvalidResourceException(String message) {
        super(message);
    }

}

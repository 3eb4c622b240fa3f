/*
 * Checked exception for failures while parsing an online resource, with or without an underlying
 * cause.
 */
package org.zensaria.library.online.metadata;

/**
 * Exception for parsing errors
 */
public class OnlineResourceParseException extends Exception {
    private static final long serialVersionUID = -8332503090715064260L;

    public OnlineResourceParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public OnlineResourceParseException(String message) {
        super(message);
    }

}

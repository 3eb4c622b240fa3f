/*
 * A checked exception thrown by node validate methods and by the definition parser when the
 * definition is missing, malformed or inconsistent; every constructor passes its message or cause
 * on to Exception.
 */
package org.zensaria.upnp.service.contentdirectory.definition;

public class ContentDirectoryDefinitionException extends Exception {

	private static final long serialVersionUID = 6044486238252166988L;


    public ContentDirectoryDefinitionException() {
    }

    public ContentDirectoryDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ContentDirectoryDefinitionException(String message) {
        super(message);
    }

    public ContentDirectoryDefinitionException(Throwable cause) {
        super(cause);
    }

}

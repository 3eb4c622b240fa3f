/*
 * Checked exception that Command methods throw when retrieval fails, carrying a message and
 * optionally the underlying cause.
 */
package org.zensaria.upnp.service.contentdirectory.command;

public class CommandExecutionException extends Exception {

    private static final long serialVersionUID = -6640347312858915264L;

    public CommandExecutionException(String message) {
        super(message);
    }

    public CommandExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

}

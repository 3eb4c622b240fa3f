package org.zensaria.library.online.metadata;

/**
 * Thrown when no plugin can handle an online resource that needs one
 */
public class MissingPluginException extends Exception {
    private static final long serialVersionUID = -3529837102486214651L;

    public MissingPluginException(String message) {
        super(message);
    }

}

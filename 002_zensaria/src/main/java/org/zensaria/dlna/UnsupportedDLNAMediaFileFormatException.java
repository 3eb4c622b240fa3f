package org.zensaria.dlna;

/**
 * Exception indicates that DLNA profile for the requested media file format is not supported.
 */
public class UnsupportedDLNAMediaFileFormatException extends Exception {

    private static final long serialVersionUID = -896277702729810672L;

    /**
     * Extends Exception, so callers must catch or declare it. Each constructor passes straight to
     * the matching superclass constructor.
     */
    public UnsupportedDLNAMediaFileFormatException() {
        super();
    }

    public UnsupportedDLNAMediaFileFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedDLNAMediaFileFormatException(String message) {
        super(message);
    }

    public UnsupportedDLNAMediaFileFormatException(Throwable cause) {
        super(cause);
    }

}

// Stand-in for Restlet 2.x org.restlet.resource.ResourceException (written from Zensaria's own calls; not the Restlet source).
package org.restlet.resource;

import org.restlet.data.Status;

/** Unchecked failure carrying a status (an HTTP error or a connector error). */
public class ResourceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final Status status;

    public ResourceException(Status status) {
        this(status, status != null ? status.getThrowable() : null);
    }

    public ResourceException(int code) {
        this(new Status(code));
    }

    public ResourceException(Throwable cause) {
        this(new Status(Status.SERVER_ERROR_INTERNAL, cause), cause);
    }

    public ResourceException(int code, Throwable cause) {
        this(new Status(code, cause), cause);
    }

    public ResourceException(Status status, Throwable cause) {
        super(status != null ? status.toString() : null, cause);
        this.status = (status != null && cause != null && status.getThrowable() == null) ? new Status(status, cause) : status;
    }

    public Status getStatus() {
        return status;
    }
}

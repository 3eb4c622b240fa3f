// Stand-in for Restlet 2.x org.restlet.Response (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

import org.restlet.data.Reference;
import org.restlet.data.ServerInfo;
import org.restlet.data.Status;

/** A call's response; status defaults to 200. */
public class Response extends Message {

    private final Request request;
    private volatile Status status = Status.SUCCESS_OK;
    private Reference locationRef;
    private final ServerInfo serverInfo = new ServerInfo();

    public Response(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setStatus(Status status, Throwable throwable) {
        this.status = new Status(status, throwable);
    }

    public Reference getLocationRef() {
        return locationRef;
    }

    public void setLocationRef(Reference locationRef) {
        this.locationRef = locationRef;
    }

    public void setLocationRef(String uri) {
        this.locationRef = uri == null ? null : new Reference(uri);
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /** Vary dimensions are not written; kept only so callers may clear them. */
    public void setDimensions(java.util.Set<?> dimensions) {
    }

    /** Status 307 plus a Location header. */
    public void redirectTemporary(String targetUri) {
        setLocationRef(targetUri);
        setStatus(Status.REDIRECTION_TEMPORARY);
    }

    @Override
    public String toString() {
        return String.valueOf(status);
    }
}

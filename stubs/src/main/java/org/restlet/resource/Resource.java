// Stand-in for Restlet 2.x org.restlet.resource.Resource (written from Zensaria's own calls; not the Restlet source).
package org.restlet.resource;

import java.util.Map;

import org.restlet.Application;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ClientInfo;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/** Common base of server and client resources: the current request/response pair. */
public abstract class Resource {

    private volatile Request request;
    private volatile Response response;

    /** Binds the call this resource works on. */
    public void init(Request request, Response response) {
        this.request = request;
        this.response = response;
    }

    public Request getRequest() {
        return request;
    }

    public Response getResponse() {
        return response;
    }

    public Application getApplication() {
        return request == null ? null : request.getApplication();
    }

    public Status getStatus() {
        return response == null ? null : response.getStatus();
    }

    public void setStatus(Status status) {
        if (response != null) {
            response.setStatus(status);
        }
    }

    public Method getMethod() {
        return request == null ? null : request.getMethod();
    }

    public ClientInfo getClientInfo() {
        return request == null ? null : request.getClientInfo();
    }

    public Protocol getProtocol() {
        return request == null ? null : request.getProtocol();
    }

    public Reference getReference() {
        return request == null ? null : request.getResourceRef();
    }

    public Reference getOriginalRef() {
        return request == null ? null : request.getOriginalRef();
    }

    public Reference getHostRef() {
        return request == null ? null : request.getHostRef();
    }

    public Map<String, Object> getRequestAttributes() {
        return request == null ? null : request.getAttributes();
    }
}

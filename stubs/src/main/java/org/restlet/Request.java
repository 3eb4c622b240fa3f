// Stand-in for Restlet 2.x org.restlet.Request (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

import java.util.ArrayList;
import java.util.List;

import org.restlet.data.ChallengeResponse;
import org.restlet.data.ClientInfo;
import org.restlet.data.Cookie;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Range;
import org.restlet.data.Reference;
import org.restlet.representation.Representation;

/**
 * A call's request. On the server side it also carries the part of the path that routers have
 * not consumed yet and the application handling it.
 */
public class Request extends Message {

    private Method method;
    private Reference resourceRef;
    private Reference originalRef;
    private Reference hostRef;
    private ClientInfo clientInfo = new ClientInfo();
    private Protocol protocol = Protocol.HTTP;
    private final List<Cookie> cookies = new ArrayList<Cookie>();
    private List<Range> ranges = new ArrayList<Range>();
    private ChallengeResponse challengeResponse;
    private String remainingPath;
    private Application application;

    public Request() {
    }

    public Request(Method method, String resourceUri) {
        this(method, new Reference(resourceUri));
    }

    public Request(Method method, Reference resourceRef) {
        this.method = method;
        setResourceRef(resourceRef);
        this.originalRef = resourceRef;
    }

    public Request(Method method, String resourceUri, Representation entity) {
        this(method, resourceUri);
        setEntity(entity);
    }

    public Method getMethod() {
        return method;
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public Reference getResourceRef() {
        return resourceRef;
    }

    public void setResourceRef(Reference resourceRef) {
        this.resourceRef = resourceRef;
        if (resourceRef != null && resourceRef.isAbsolute() && hostRef == null) {
            String host = resourceRef.getScheme() + "://" + resourceRef.getHostDomain()
                    + (resourceRef.getHostPort() >= 0 ? ":" + resourceRef.getHostPort() : "");
            this.hostRef = new Reference(host);
        }
        if (remainingPath == null && resourceRef != null) {
            remainingPath = resourceRef.getPath();
        }
    }

    public Reference getOriginalRef() {
        return originalRef;
    }

    public void setOriginalRef(Reference originalRef) {
        this.originalRef = originalRef;
    }

    public Reference getHostRef() {
        return hostRef;
    }

    public void setHostRef(Reference hostRef) {
        this.hostRef = hostRef;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo != null ? clientInfo : new ClientInfo();
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    public List<Range> getRanges() {
        return ranges;
    }

    public void setRanges(List<Range> ranges) {
        this.ranges = ranges != null ? new ArrayList<Range>(ranges) : new ArrayList<Range>();
    }

    public ChallengeResponse getChallengeResponse() {
        return challengeResponse;
    }

    public void setChallengeResponse(ChallengeResponse challengeResponse) {
        this.challengeResponse = challengeResponse;
    }

    /** Nothing in this stand-in acts on an aborted call; always succeeds. */
    public boolean abort() {
        return true;
    }

    /** The raw path not yet consumed by routers (no query). */
    public String getRemainingPath() {
        return remainingPath;
    }

    public void setRemainingPath(String remainingPath) {
        this.remainingPath = remainingPath;
    }

    /** The application currently handling the call, or null. */
    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    @Override
    public String toString() {
        return (method == null ? "" : method.getName()) + " " + (resourceRef == null ? "" : resourceRef.toString())
                + " " + (protocol == null ? "" : protocol.toString());
    }
}

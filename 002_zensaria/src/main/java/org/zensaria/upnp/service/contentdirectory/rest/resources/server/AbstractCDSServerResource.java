package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import java.util.Arrays;
import java.util.Map;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CacheDirective;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;
import org.zensaria.MediaServer;
import org.zensaria.UPnPServerStatus;
import org.zensaria.delivery.CDSUrlParameters;
import org.zensaria.delivery.HostInfo;
import org.zensaria.restlet.AbstractProEditionServerResource;
import org.zensaria.restlet.ServerUnavailableException;
import org.zensaria.upnp.service.contentdirectory.classes.InvalidResourceException;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.util.CaseInsensitiveMap;
import org.zensaria.util.StringUtils;

/**
 * Abstract server resource specific for Content Directory Service
 * 
 */
public abstract class AbstractCDSServerResource extends AbstractProEditionServerResource {
    /** Key for retrieving headers from request attributes */
    private static final String ORG_RESTLET_HTTP_HEADERS = "org.restlet.http.headers";

    /** Name of header carrying the client ID */
    protected static final String X_ZENSARIA_CLIENTID_HEADER = "X-Zensaria-ClientId";

    @Override
    protected void doInit() throws ResourceException {
        // Every CDS response is marked no-cache, so clients fetch directory and media data afresh.
        getResponse().setCacheDirectives(Arrays.asList(new CacheDirective("no-cache")));

    }

    @Override
    protected Representation doConditionalHandle() {
        // Checked before any handling, so every request fails while the UPnP server is not
        // started.
        if (MediaServer.getStatus() != UPnPServerStatus.STARTED) {
            throw new ServerUnavailableException();
        }

        Representation rep = super.doConditionalHandle();
        // Origin headers are added after the handler runs, so they are set on the response it
        // produced.
        setOriginHeaders();
        return rep;
    }

    /**
     * Set special headers needed by the REST calls from different origins
     */
    private void setOriginHeaders() {
        setCustomHeader(getResponse(), "Access-Control-Allow-Origin", "*");
        // Allowed methods and headers are sent only for OPTIONS preflight requests.
        if (getRequest().getMethod().equals(Method.OPTIONS)) {
            setCustomHeader(getResponse(), "Access-Control-Allow-Methods", "GET,POST,PUT,HEAD,OPTIONS");
            setCustomHeader(getResponse(), "Access-Control-Allow-Headers", "Content-Type");
        }
    }

    /**
     * Convert all headers associated with the REST request into a standard map
     */
    protected Map<String, String> getRequestHeaders(Request request) {
        // This expects the headers attribute to be present. A null form would throw in the loop.
        Form form = (Form) request.getAttributes().get(ORG_RESTLET_HTTP_HEADERS);
        // Case-insensitive, so lookups match regardless of the client's header casing. A repeated
        // header keeps the last value put.
        Map<String, String> headers = new CaseInsensitiveMap<String>();
        for (Parameter p : form) {
            headers.put(p.getName(), p.getValue());
        }
        return headers;
    }

    /**
     * Attaches a custom header to the response
     */
    protected void setCustomHeader(Response response, String name, String value) {
        Form form = (Form) response.getAttributes().get(ORG_RESTLET_HTTP_HEADERS);
        // The headers form is created on first use and reused by later calls, so headers
        // accumulate rather than replace each other.
        if (form == null) {
            form = new Form();
            response.getAttributes().put(ORG_RESTLET_HTTP_HEADERS, form);
        }

        form.add(name, value);
    }

    /**
     * Retrieve header value for the supplied HTTP header name and headers map
     * 
     * @param headerName
     *            HTTP header name
     * @param headers
     *            headers map
     * @return header value
     */
    protected Object getHeaderValue(String headerName, Map<String, ?> headers) {
        // Both names are lowercased, so the lookup works on any map, not only a case-insensitive
        // one. The first match wins.
        String lowercaseHeaderName = StringUtils.localeSafeToLowercase(headerName);
        for (Map.Entry<String, ?> header : headers.entrySet()) {
            if (lowercaseHeaderName.equals(StringUtils.localeSafeToLowercase(header.getKey()))) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Retrieve header value for the supplied HTTP header name as String
     * 
     * @param headerName
     *            HTTP header name
     * @param headers
     *            headers map
     * @return header value as String
     */
    protected String getHeaderStringValue(String headerName, Map<String, ?> headers) {
        Object value = getHeaderValue(headerName, headers);
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    /**
     * Get host info to be used for resource URL generation
     * 
     * @param includeHost
     *            Should host and port information be included?
     * @param withSharedAuthentication
     *            should generated URLs be configured with credentials?
     * @param clientId
     *            Client profile associated with media URL
     * @return Prepared host info
     */
    protected HostInfo getHostInfo(boolean includeHost, boolean withSharedAuthentication, String clientId) {
        String host = null;
        Integer port = null;
        if (includeHost) {
            // Taken from the request's host reference, so URLs point back at the address the
            // client used.
            host = getRequest().getHostRef().getHostDomain();
            port = getRequest().getHostRef().getHostPort();
        }
        // When includeHost is false, host and port are passed as null.
        return new HostInfo(host, port, "/cds/resource", new CDSUrlParameters(
                withSharedAuthentication, clientId));
    }

    /**
     * Generate URL for given resource
     */
    protected String getResourceUrl(Resource resource, String profileId) {
        if (resource != null) {
            try {
                return resource.getGeneratedURL(getHostInfo(false, false, profileId));
            } catch (InvalidResourceException e) {
                // An invalid resource is only logged, and the method returns null instead of
                // throwing.
                log.warn("Cannot generate resource URL because the resource is invalid.");
            }
        }
        return null;
    }

    protected String getRequestQueryParam(String name) {
        // Parses the raw query of the original reference, decoding it once. The first value is
        // returned, and the parameter name is matched ignoring case.
        Form form = new Form(getRequest().getOriginalRef().getQuery(false));
        return form.getFirstValue(name, true);
    }

}

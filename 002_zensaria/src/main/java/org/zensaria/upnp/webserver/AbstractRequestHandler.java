/*
 * Common entry point for every UPnP HTTP handler here. handle first checks the caller's address
 * with RendererManager and answers 403 on refusal. Otherwise it stores the request's protocol
 * version, lets the subclass reject the method, parses the query string and only then calls the
 * subclass's handleRequest. Per-request values live in thread locals, so one handler instance can
 * serve several worker threads; subclasses read them back through getUrlParameters and
 * getHttpVersion during handleRequest.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.ProtocolVersion;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.zensaria.renderer.RendererManager;
import org.zensaria.upnp.Device;
import org.zensaria.util.HttpUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The abstract request handler for all UPnP requests
 */
public abstract class AbstractRequestHandler implements HttpRequestHandler {

    protected final Logger log = LoggerFactory.getLogger(getClass());
    /**
     * These thread locals are set at the start of each allowed request and never cleared, so a
     * thread sees the values from the last request it handled.
     */
    private final ThreadLocal<Map<String, String>> urlParameters = new ThreadLocal<>();
    private final ThreadLocal<ProtocolVersion> httpVersion = new ThreadLocal<>();

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        if (callerHasAccess(context)) {
            httpVersion.set(request.getRequestLine().getProtocolVersion());
            // A MethodNotSupportedException thrown here propagates out of handle, so neither query
            // parsing nor handleRequest runs.
            checkMethod(request);
            urlParameters.set(getQueryParameters(request));
            handleRequest(request, response, context);
        } else {
            response.setStatusCode(HttpStatus.SC_FORBIDDEN);
        }
    }

    protected abstract void handleRequest(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
            IOException;

    protected abstract void checkMethod(HttpRequest request) throws MethodNotSupportedException;

    /**
     * Gets sub-parts of a requestUri that can be found after the rootContext. For example /somecontext/abc/xyz for somecontext will produce [abc,
     * xyz]
     * <p>
     * Resource sub-parts must be separated by / character.
     * </p>
     */
    public static String[] getRequestPathFields(String requestUri, String rootContext, Pattern patternToRemove) {
        String uri = requestUri;

        if (patternToRemove != null) {
            uri = patternToRemove.matcher(uri).replaceAll("");
        }

        // Skips past the root context and the slash after it. For '/deviceDescription/uuid-1' with
        // root '/deviceDescription', indexOf gives 0, plus 18 plus 1 is 19, leaving 'uuid-1'.
        uri = uri.substring(uri.indexOf(rootContext) + rootContext.length() + 1);

        // Decoding happens before the split, so an encoded slash also separates fields.
        // String.split drops trailing empty fields, so 'abc/xyz/' gives [abc, xyz].
        return HttpUtils.urlDecode(uri).split("/");
    }

    private Map<String, String> getQueryParameters(HttpRequest request) {
        Map<String, String> map = new HashMap<>();

        try {
            URI uri = new URI(request.getRequestLine().getUri());
            String query = uri.getQuery();
            if (query != null) {
                String[] params = query.split("&");
                for (String param : params) {
                    // Each pair is split on '='. A pair with no '=' throws into the catch below,
                    // so the map keeps only the pairs read before it. Values are stored without
                    // URL decoding, and a repeated name keeps its last value.
                    String name = param.split("=")[0];
                    String value = param.split("=")[1];
                    map.put(name, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    protected String getUserAgent(HttpRequest request) {
        Header userAgentHeader = request.getFirstHeader("User-Agent");
        String userAgent = userAgentHeader != null ? userAgentHeader.getValue() : null;
        return userAgent;
    }

    protected InetAddress getCallerIPAddress(HttpContext context) {
        try {
            String remoteIPAddress = (String) context.getAttribute("remote_ip_address");
            if (remoteIPAddress != null) {
                remoteIPAddress = remoteIPAddress.replaceAll("(^/)|(:[^:]*$)", "");
                return InetAddress.getByName(remoteIPAddress);
            } else {
                // no remote address in the context, the bind address is returned as caller address
                return Device.getInstance().getBindAddress();
            }
        } catch (Exception e) {
            // Any failure, including a host string that cannot be resolved, becomes an unchecked
            // exception, so handle aborts before the access decision is made.
            throw new RuntimeException("Invalid incoming IP address, cannot identify the client.");
        }
    }

    protected String getRequestUri(HttpRequest request) {
        // Trimmed so that whitespace around the request-line URI does not reach path splitting.
        return request.getRequestLine().getUri().trim();
    }

    private boolean callerHasAccess(HttpContext context) {
        InetAddress callerIp = getCallerIPAddress(context);
        boolean hasAccess = RendererManager.getInstance().rendererHasAccess(callerIp);
        if (!hasAccess) {
            log.debug(String.format("Device %s does not have access to the server, returning %d", callerIp.toString(), HttpStatus.SC_FORBIDDEN));
        }
        return hasAccess;
    }

    protected final Map<String, String> getUrlParameters() {
        return urlParameters.get();
    }

    protected ProtocolVersion getHttpVersion() {
        return httpVersion.get();
    }

}

/*
 * Streams media resources for GET and HEAD requests. handleRequest builds a Client from the
 * caller's address and profile, collects the request headers and range headers, and passes them
 * with the protocol handler to ResourceDeliveryProcessor. That processor returns a container with
 * the content stream, size and response headers. The container then decides the response entity,
 * the copied headers and a 200 or 206 status. Delivery errors map to their own status code, and
 * anything else maps to 500.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.HostInfo;
import org.zensaria.delivery.HttpDeliveryContainer;
import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.RangeHeaders.RangeDefinition;
import org.zensaria.delivery.ResourceDeliveryProcessor;
import org.zensaria.delivery.ResourceDeliveryProcessor.HttpMethod;
import org.zensaria.delivery.ResourceRetrievalStrategyFactory;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.upnp.protocol.http.transport.DLNAProtocolHandler;
import org.zensaria.upnp.protocol.http.transport.ResourceTransportProtocolHandler;
import org.zensaria.util.CaseInsensitiveMap;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.StringUtils;

/**
 * The protocol handler for resource transport (i.e. Content Directory) requests
 */
public class ResourceTransportRequestHandler extends AbstractRequestHandler {

    /**
     * Static, so one factory is shared by all instances of this handler.
     */
    private static final ResourceRetrievalStrategyFactory resourceRetrievalStrategyFactory = new ResourceRetrievalStrategyFactory();
    /**
     * Fallback used when the caller's profile supplies no transport protocol handler.
     */
    private ResourceTransportProtocolHandler dlnaProtocolHandler = new DLNAProtocolHandler();

    @Override
    protected void handleRequest(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        try {
            // checkMethod has already limited the method to GET or HEAD, so valueOf sees only
            // those two names here.
            HttpMethod method = HttpMethod.valueOf(StringUtils.localeSafeToUppercase(request.getRequestLine().getMethod()));
            InetAddress clientIPAddress = getCallerIPAddress(context);
            Profile rendererProfile = ProfileManager.getProfile(clientIPAddress);
            Client client = new Client(clientIPAddress.getHostAddress(), rendererProfile, HostInfo.defaultHostInfo());

            String requestUri = getRequestUri(request);
            Map<String, String> requestHeadersMap = getRequestHeadersMap(request);
            
            // Range parsing happens inside the argument list, so a malformed Range header raises
            // HttpResponseCodeException before delivery starts and becomes a 400 below.
            HttpDeliveryContainer container = new ResourceDeliveryProcessor(resourceRetrievalStrategyFactory).deliverContent(requestUri, method,
                    getHttpVersion(), requestHeadersMap, parseRangeHeaders(requestHeadersMap), getProtocolHandler(client), client);

            // Only GET gets a body. HEAD gets an entity without content that carries the same
            // length (or chunking), which ResponseContent writes into the headers.
            if (method == HttpMethod.GET) {
                response.setEntity(createHttpEntity(container));
            } else {
                Object contentLength = container.getResponseHeaders().get(HttpHeaders.CONTENT_LENGTH);
                BasicHttpEntity headEntity = new BasicHttpEntity();
                // A missing Content-Length gives -1, which the entity treats as unknown length.
                headEntity.setContentLength(contentLength != null ? Long.parseLong(contentLength.toString()) : -1);
                headEntity.setChunked(DLNAProtocolHandler.isChunked(container.getTransferMode(), container.getRequestHttpVersion(), container.isTranscoded()));
                response.setEntity(headEntity);
            }
            saveResponseHeaders(container.getResponseHeaders(), response);

            if (container.isPartialContent()) {
                // Both branches use HTTP/1.1 in the status line, whatever version the request
                // used.
                response.setStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_PARTIAL_CONTENT);
            } else {
                response.setStatusLine(HttpVersion.HTTP_1_1, HttpStatus.SC_OK);
            }
            log.debug(HttpUtils.responseToString(response));
        } catch (HttpResponseCodeException e) {
            // Delivery and range failures carry their own status, e.g. 400 for a range that does
            // not parse.
            response.setStatusCode(e.getHttpCode());
        } catch (Exception e) {
            // Any other exception, such as a Content-Length value that is not a number, becomes
            // 500.
            response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            log.error(String.format("Error while processing resource, sending back %d error. Message: %s", HttpStatus.SC_INTERNAL_SERVER_ERROR,
                    e.getMessage()), e);
        }
        
    }

    @Override
    protected void checkMethod(HttpRequest request) throws MethodNotSupportedException {
        String method = StringUtils.localeSafeToUppercase(request.getRequestLine().getMethod());
        if (!method.equals("GET") && !method.equals("HEAD")) {
            throw new MethodNotSupportedException(method + " method not supported");
        }
    }

    private Map<String, String> getRequestHeadersMap(HttpRequest request) {
        // Case-insensitive keys let later lookups find 'range' or 'RANGE' alike; a repeated header
        // name keeps only its last value.
        Map<String, String> headers = new CaseInsensitiveMap<String>();
        for (Header header : request.getAllHeaders()) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    private RangeHeaders parseRangeHeaders(Map<String, String> headers) throws HttpResponseCodeException {
        String rangeHeader = headers.get(HttpHeaders.RANGE);
        String timeSeekHeader = headers.get("TimeSeekRange.dlna.org");
        try {
            // Both the standard Range header and the DLNA TimeSeekRange header are passed, either
            // of them null when absent, and they are interpreted under DLNA rules.
            return RangeHeaders.parseHttpRange(RangeDefinition.DLNA, rangeHeader, timeSeekHeader);
        } catch (NumberFormatException e) {
            log.debug(String.format("Unsupported range request, sending back %d", HttpStatus.SC_BAD_REQUEST));
            // A number that fails to parse is answered with 400 instead of the generic 500.
            throw new HttpResponseCodeException(HttpStatus.SC_BAD_REQUEST);
        }
    }

    private void saveResponseHeaders(Map<String, Object> headers, HttpResponse response) {
        for (Entry<String, Object> header : headers.entrySet()) {
            // The entity carries the length and chunking; ResponseContent refuses a response that
            // already has these headers.
            if (!header.getKey().equalsIgnoreCase(HttpHeaders.CONTENT_LENGTH) && !header.getKey().equalsIgnoreCase(HttpHeaders.TRANSFER_ENCODING)) {
                // Values are written through toString, so each header value object appears in its
                // string form.
                response.addHeader(header.getKey(), header.getValue().toString());
            }
        }
    }

    private ResourceTransportProtocolHandler getProtocolHandler(Client client) {
        // A profile-specific handler takes precedence; otherwise this instance's DLNA handler is
        // used.
        ResourceTransportProtocolHandler protocolHandler = client.getRendererProfile().getResourceTransportProtocolHandler();
        if (protocolHandler != null) {
            return protocolHandler;
        } else {
            return dlnaProtocolHandler;
        }
    }

    private HttpEntity createHttpEntity(HttpDeliveryContainer container) {
        // The stream entity is sized from the container's file size. Chunking is switched on by
        // the same isChunked test as the HEAD branch, so GET and HEAD report the same transfer
        // form.
        AbstractHttpEntity fileEntity = new InputStreamEntity(container.getContentStream(), container.getFileSize());
        if (DLNAProtocolHandler.isChunked(container.getTransferMode(), container.getRequestHttpVersion(), container.isTranscoded())) {
            fileEntity.setChunked(true);
            log.debug("Creating entity with chunked transfer");
        } 
        return fileEntity;
    }

}

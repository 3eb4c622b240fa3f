/*
 * Delivers media streams for a resource path. deliver() first requires a valid "profile" query
 * parameter. It then passes the original path, the HTTP version, the request headers, the parsed
 * range and a Client to ResourceDeliveryProcessor. The returned container's stream is wrapped in a
 * ClosingInputRepresentation. Status, range, accept-ranges and cover-image caching are then set
 * from the container. Any HttpResponseCodeException from delivery or range parsing is rethrown as
 * an HttpCodeException with the same code.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.restlet.Request;
import org.restlet.data.CacheDirective;
import org.restlet.data.MediaType;
import org.restlet.data.Range;
import org.restlet.data.Status;
import org.restlet.representation.StreamRepresentation;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.HttpDeliveryContainer;
import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.ResourceDeliveryProcessor;
import org.zensaria.delivery.ResourceRetrievalStrategyFactory;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.restlet.HttpCodeException;
import org.zensaria.upnp.protocol.http.transport.CDSProtocolHandler;
import org.zensaria.upnp.service.contentdirectory.classes.Resource;
import org.zensaria.upnp.service.contentdirectory.rest.representation.ClosingInputRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.resources.CDSRetrieveMediaResource;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.ObjectValidator;

/**
 * Server-side resource implementation that handles requests for retrieval and delivery of media streams.
 */
public class CDSRetrieveMediaServerResource extends AbstractRestrictedCDSServerResource implements CDSRetrieveMediaResource {

    /**
     * 36000 seconds is ten hours; it is used as the max-age for cover image responses.
     */
    private static final int CACHE_SECONDS = 36000;
    public static final String RESOURCE_CONTEXT = "/resource";
    private static final String PARAM_CLIENT_ID = "clientId";
    /**
     * One static factory is shared by every request, while each call to deliver creates its own
     * processor around it.
     */
    private static final ResourceRetrievalStrategyFactory resourceRetrievalStrategyFactory = new ResourceRetrievalStrategyFactory();

    /**
     * Set by storeProfileFromPath; getClient dereferences it, so it must be set before a client is
     * built.
     */
    private Profile profile;

    @Override
    public StreamRepresentation deliver() throws IOException {
        Request request = getRequest();
        log.debug(request.toString() + ", headers = " + HttpUtils.headersToString(getRequestHeaders(getRequest())));

        ResourceDeliveryProcessor processor = new ResourceDeliveryProcessor(resourceRetrievalStrategyFactory);
        // Runs before delivery so a missing or unknown profile fails with 400 before any content
        // is opened.
        storeProfileFromPath();

        String normalizedPath = request.getOriginalRef().getPath();

        try {
            Map<String, String> requestHeaders = getRequestHeaders(request);
            // Only protocol version "1.1" maps to HTTP_1_1; any other version is passed on as
            // HTTP_1_0.
            HttpDeliveryContainer container = processor.deliverContent(normalizedPath, ResourceDeliveryProcessor.HttpMethod.GET, getProtocol().getVersion().equals("1.1") ? HttpVersion.HTTP_1_1
                    : HttpVersion.HTTP_1_0, requestHeaders, parseRequestRangeHeaders(requestHeaders, request), new CDSProtocolHandler(), getClient(requestHeaders));

            ClosingInputRepresentation rep = new ClosingInputRepresentation(container.getContentStream(), getMediaType(container.getResponseHeaders()),
                    getFullStreamSize(container), getDeliveredStreamSize(container), getRequest());
            getResponse().setEntity(rep);
            getResponse().setDimensions(null);
            // The entity range comes from the container's Content-Range header and is only applied
            // to partial responses.
            if (container.isPartialContent()) {
                setRange(container.getResponseHeaders());
            }
            if (!container.isTranscoded()) {
                // non-transcoded content accepts range requests
                getResponse().getServerInfo().setAcceptingRanges(true);
            }

            getResponse().setStatus(container.isPartialContent() ? Status.SUCCESS_PARTIAL_CONTENT : Status.SUCCESS_OK);

            // Paths containing the COVER_IMAGE type name get a private cache directive; other
            // responses get none from this method.
            if (normalizedPath.indexOf(Resource.ResourceType.COVER_IMAGE.toString()) > -1) {
                getResponse().setCacheDirectives(Arrays.asList(new CacheDirective[] { new CacheDirective(String.format("private, max-age=%s", CACHE_SECONDS)) }));
            }
            return rep;
        } catch (HttpResponseCodeException e) {
            throw new HttpCodeException(e.getHttpCode(), e.getMessage(), e.getCause());
        }
    }

    /**
     * A null or empty parameter and an id with no matching profile both end in the same warning
     * and a 400 response.
     */
    private void storeProfileFromPath() {
        String profile = getRequestQueryParam("profile");
        if (ObjectValidator.isNotEmpty(profile)) {
            this.profile = ProfileManager.getProfileById(profile);
            if (this.profile != null) {
                return;
            }
        }
        log.warn("Request doesn't include profile id or the profile is invalid");
        throw new HttpCodeException(400);
    }

    /**
     * The client is marked as expecting a closed connection and as supporting random time seek,
     * whatever its source.
     */
    private Client getClient(Map<String, String> requestHeaders) {
        String clientId = getRequestQueryParam(PARAM_CLIENT_ID);

        // Client id precedence: the clientId query parameter, then the X-Zensaria-ClientId header,
        // then the caller's IP address.
        if (ObjectValidator.isEmpty(clientId)) {
            clientId = getHeaderStringValue("X-Zensaria-ClientId", requestHeaders);
        }

        // when all else fails, use client IP address
        if (ObjectValidator.isEmpty(clientId)) {
            clientId = getClientInfo().getAddress();
        }

        log.debug(String.format("Creating client with id '%s'", clientId));
        Client c = new Client(clientId, profile, getHostInfo(true, true, profile.getId()));
        c.setExpectsClosedConnection(true);
        c.setSupportsRandomTimeSeek(true);

        return c;
    }

    /**
     * A byte Range is built from start and size, where size is end - start + 1 because the end is
     * inclusive; for example, bytes 0-499 give size 500. The seconds range uses end - start
     * without the +1 and carries its total. If both units are present, the seconds range is set
     * last and replaces the byte range on the entity.
     */
    private void setRange(Map<String, Object> headers) {
        RangeHeaders range = getResponseRangeHeader(headers);
        if (range != null) {
            if (range.hasHeaders(RangeHeaders.RangeUnit.BYTES)) {
                getResponse().getEntity()
                        .setRange(
                                new Range(range.getStartAsLong(RangeHeaders.RangeUnit.BYTES), range.getEndAsLong(RangeHeaders.RangeUnit.BYTES) - range.getStartAsLong(RangeHeaders.RangeUnit.BYTES) + 1));
            }
            if (range.hasHeaders(RangeHeaders.RangeUnit.SECONDS)) {
                Range rangeHeader = new Range(range.getStartAsLong(RangeHeaders.RangeUnit.SECONDS), range.getEndAsLong(RangeHeaders.RangeUnit.SECONDS) - range.getStartAsLong(RangeHeaders.RangeUnit.SECONDS));
                rangeHeader.setUnitName("seconds");
                rangeHeader.setTotalSize(range.getTotal(RangeHeaders.RangeUnit.SECONDS));
                getResponse().getEntity().setRange(rangeHeader);
            }
        }
    }

    private RangeHeaders getResponseRangeHeader(Map<String, Object> headers) {
        // Returns null when the container has no Content-Range entry; a value of another type
        // would fail the cast.
        RangeHeaders range = (RangeHeaders) headers.get("Content-Range");
        return range;
    }

    /**
     * For example, a partial response for bytes 100-199 of 1000 gives 1000 here; without a byte
     * range it uses the container's file size.
     */
    private long getFullStreamSize(HttpDeliveryContainer container) {
        RangeHeaders range = getResponseRangeHeader(container.getResponseHeaders());

        if (container.isPartialContent() && (range != null) && range.hasHeaders(RangeHeaders.RangeUnit.BYTES)) {
            return range.getTotal(RangeHeaders.RangeUnit.BYTES); // return full file size in case of partial content
        } else {
            return container.getFileSize();
        }
    }

    /**
     * Returns null unless the response is partial with a byte range; the example bytes 100-199
     * gives 200 - 100 = 100.
     */
    private Long getDeliveredStreamSize(HttpDeliveryContainer container) {
        RangeHeaders range = getResponseRangeHeader(container.getResponseHeaders());

        if (container.isPartialContent() && (range != null) && range.hasHeaders(RangeHeaders.RangeUnit.BYTES)) {
            return range.getEndAsLong(RangeHeaders.RangeUnit.BYTES) - range.getStartAsLong(RangeHeaders.RangeUnit.BYTES) + 1; // return size of partial content
        } else {
            return null;
        }
    }

    /**
     * Without a Content-Type header the representation gets a null media type.
     */
    private MediaType getMediaType(Map<String, Object> headers) {
        String contentType = getHeaderStringValue("Content-Type", headers);
        if (contentType != null) {
            return new MediaType(contentType);
        }
        return null;
    }

    /**
     * The Range header and the "start" query parameter are parsed together; a
     * NumberFormatException is turned into a 400 code.
     */
    private RangeHeaders parseRequestRangeHeaders(Map<String, String> headers, Request request) throws HttpResponseCodeException {
        String rangeHeader = headers.get("Range");
        String startSecond = getRequestQueryParam("start");
        try {
            return RangeHeaders.parseHttpRange(RangeHeaders.RangeDefinition.CDS, rangeHeader, startSecond);
        } catch (NumberFormatException e) {
            log.debug("Unsupported range request, sending back 400");
            throw new HttpResponseCodeException(400);
        }
    }

}

/*
 * Turns a resource request into a response: the protocol handler parses the URI into a descriptor,
 * the factory picks the retrieval strategy for its resource type, and the target profile name
 * becomes a media format. The strategy's description of the resource then goes, with the request
 * headers, to a GET or HEAD processor that builds the response. Request, lookup and format
 * failures are mapped to HTTP status codes here; other I/O errors and the processor's own status
 * exceptions pass through to the caller.
 */
package org.zensaria.delivery;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.upnp.protocol.http.transport.InvalidResourceRequestException;
import org.zensaria.upnp.protocol.http.transport.RequestedResourceDescriptor;
import org.zensaria.upnp.protocol.http.transport.ResourceTransportProtocolHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Delivers the resource a request URI names: the protocol handler reads the URI, a retrieval
 * strategy describes and retrieves the resource and the processor of the HTTP method builds the
 * response.
 */
public class ResourceDeliveryProcessor {
	private static final Logger log = LoggerFactory.getLogger(ResourceDeliveryProcessor.class);

	public enum HttpMethod {
		GET, HEAD
	};

	private final ResourceRetrievalStrategyFactory resourceRetrievalStrategyFactory;

	public ResourceDeliveryProcessor(ResourceRetrievalStrategyFactory resourceRetrievalStrategyFactory) {
		this.resourceRetrievalStrategyFactory = resourceRetrievalStrategyFactory;
	}

	/**
	 * An invalid request is answered with 400, a resource that cannot be found with 404 and a media
	 * format that cannot be delivered with 500.
	 */
	public HttpDeliveryContainer deliverContent(String requestUri, HttpMethod method, ProtocolVersion requestHttpVersion, Map<String, String> requestHeaders,
			RangeHeaders rangeHeaders, ResourceTransportProtocolHandler protocolHandler, Client client) throws HttpResponseCodeException, IOException {
		try {
			RequestedResourceDescriptor descriptor = protocolHandler.getRequestedResourceDescription(requestUri, client);
			ResourceRetrievalStrategy strategy = resourceRetrievalStrategyFactory.instantiateResourceRetrievalStrategy(descriptor.getResourceType());
			// Called inside the try, so an unknown profile name also ends as 400; a null version
			// means the request named no target profile.
			MediaFormatProfile version = getVersion(descriptor);
			ResourceInfo resourceInfo = strategy.retrieveResourceInfo(descriptor.getResourceId(), version, descriptor.getQuality(), descriptor.getPath(), client);
			// A strategy that returns null instead of throwing is treated like a missing file, so
			// the request is answered with 404.
			if (resourceInfo == null) {
				throw new FileNotFoundException(String.format("Resource %s is not available in version %s", descriptor.getResourceId(), version));
			}
			// Any method other than GET is handled as HEAD.
			AbstractMethodProcessor processor = method == HttpMethod.GET ? new GETMethodProcessor() : new HEADMethodProcessor();
			return processor.handleRequest(strategy, resourceInfo, version, descriptor.getQuality(), descriptor.getPath(), requestHeaders, rangeHeaders, requestHttpVersion,
					descriptor.getProtocolInfoIndex(), client, protocolHandler);
		} catch (InvalidResourceRequestException e) {
			log.debug(String.format("Invalid resource request, sending back 400: %s", e.getMessage()));
			throw new HttpResponseCodeException(400);
		} catch (FileNotFoundException e) {
			log.debug(String.format("Resource not found, sending back 404: %s", e.getMessage()));
			throw new HttpResponseCodeException(404);
		} catch (UnsupportedDLNAMediaFileFormatException e) {
			log.warn(String.format("Resource cannot be delivered, sending back 500: %s", e.getMessage()));
			throw new HttpResponseCodeException(500);
		}
	}

	private MediaFormatProfile getVersion(RequestedResourceDescriptor descriptor) throws InvalidResourceRequestException {
		try {
			// MediaFormatProfile.valueOf needs the exact enum constant name; any other name throws
			// IllegalArgumentException, which becomes InvalidResourceRequestException and so a
			// 400.
			return descriptor.getTargetProfileName() != null ? MediaFormatProfile.valueOf(descriptor.getTargetProfileName()) : null;
		} catch (IllegalArgumentException e) {
			throw new InvalidResourceRequestException(String.format("Unknown media format %s", descriptor.getTargetProfileName()), e);
		}
	}
}

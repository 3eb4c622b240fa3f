package org.zensaria.upnp.protocol.http.transport;

import java.io.FileNotFoundException;
import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.ResourceDeliveryProcessor;
import org.zensaria.delivery.ResourceInfo;

/**
 * Transport protocol contract for resource delivery. The range methods validate the client's range
 * and may reject it with an HTTP status such as 416. They may also return null, in which case no
 * range header is written. handleResponse then fills the response header map for that protocol and
 * may itself reject the request. getRequestedResourceDescription turns the request URI into a
 * descriptor and throws when the URI cannot be parsed.
 */
public interface ResourceTransportProtocolHandler {

	/**
	 * Compile a response to the resource request containing necessary HTTP headers etc. based on the requirements of the given transport protocol
	 * 
	 * @param requestHeaders
	 *            HTTP headers received with HTTP request
	 * @param responseHeaders
	 *            HTTP headers to be set on HTTP response
	 * @param httpMethod
	 *            the HTTP request method (GET, HEAD)
	 * @param requestHttpVersion
	 *            the HTTP protocol version in the server request
	 * @param resourceInfo
	 *            descriptor of the resource being delivered
	 * @param protocolInfoIndex
	 *            the index of the resource in the resource list
	 * @param transferMode
	 *            the desired transfer mode to deliver the resource in
	 * @param client
	 *            descriptor of the client that requested the resource
	 * @param streamSize
	 *            the size of the resource stream
	 * @param range
	 *            byte or time range description of the part of the resource that will be delivered
	 * @throws HttpResponseCodeException
	 *             in cases when the incoming requests is invalid
	 */
	void handleResponse(Map<String, String> requestHeaders, Map<String, Object> responseHeaders, ResourceDeliveryProcessor.HttpMethod httpMethod,
			ProtocolVersion requestHttpVersion, ResourceInfo resourceInfo, Integer protocolInfoIndex, TransferMode transferMode, Client client, Long streamSize,
			RangeHeaders range) throws HttpResponseCodeException;

	/**
	 * Handle byte range request header
	 * 
	 * @param rangeHeaders
	 *            the incoming range request headers
	 * @param requestHttpVersion
	 *            version of HTTP protocol
	 * @param resourceInfo
	 *            target resource
	 * @param streamSize
	 *            the size of the resource
	 * @return the range headers that will be used in a response
	 * @throws HttpResponseCodeException
	 *             in cases when the incoming requests is invalid
	 */
	RangeHeaders handleByteRange(RangeHeaders rangeHeaders, ProtocolVersion requestHttpVersion, ResourceInfo resourceInfo, Long streamSize)
			throws HttpResponseCodeException;

	/**
	 * Handle time range request header
	 * 
	 * @param rangeHeaders
	 *            the incoming range request headers
	 * @param requestHttpVersion
	 *            version of HTTP protocol
	 * @param resourceInfo
	 *            target resource
	 * @return the range headers that will be used in a response
	 * @throws HttpResponseCodeException
	 *             in cases when the incoming requests is invalid
	 */
	RangeHeaders handleTimeRange(RangeHeaders rangeHeaders, ProtocolVersion requestHttpVersion, ResourceInfo resourceInfo) throws HttpResponseCodeException;

	/**
	 * Read the incoming HTTP request URI and build a descriptor with the target resource details
	 * 
	 * @param requestUri
	 *            the request URI from HTTP request
	 * @param client
	 *            descriptor of the client sending a request
	 * @return descriptor of the requested resource
	 * @throws InvalidResourceRequestException
	 *             if the incoming request is invalid
	 * @throws FileNotFoundException
	 *             if illegal resource path/ID was specified
	 */
	RequestedResourceDescriptor getRequestedResourceDescription(String requestUri, Client client) throws InvalidResourceRequestException, FileNotFoundException;
}

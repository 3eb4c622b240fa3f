package org.zensaria.upnp.protocol.http.transport;

import java.io.FileNotFoundException;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.RangeHeaders.RangeUnit;
import org.zensaria.delivery.ResourceInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base handler that checks incoming byte and time ranges against the resource. Subclasses decide
 * which units they accept and what to return when a unit is not accepted.
 */
public abstract class AbstractProtocolHandler implements ResourceTransportProtocolHandler {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	public RequestedResourceDescriptor getRequestedResourceDescription(String requestUri, Client client) throws InvalidResourceRequestException, FileNotFoundException {
		return new RequestedResourceDescriptor(requestUri);
	}

	public RangeHeaders handleByteRange(RangeHeaders rangeHeaders, ProtocolVersion requestHttpVersion, ResourceInfo resourceInfo, Long streamSize)
			throws HttpResponseCodeException {
		// Compared by reference, so this is true only when the caller passes the shared HTTP_1_1
		// constant.
		boolean http11 = requestHttpVersion == HttpVersion.HTTP_1_1;

		if (supportsRangeHeader(RangeUnit.BYTES, http11, resourceInfo.isTranscoded(), rangeHeaders)) {
			long startByte = rangeHeaders.getStartAsLong(RangeUnit.BYTES);
			// A negative start asks for the last bytes, e.g. -300 of 1000 bytes gives 700-999.
			if (startByte < 0) {
				startByte = Math.max(0, streamSize + startByte);
			}
			// An open-ended range runs to the last byte. For example, a streamSize of 1000 gives
			// an end of 999.
			long endByte = rangeHeaders.getEndAsLong(RangeUnit.BYTES) != null ? Math.min(rangeHeaders.getEndAsLong(RangeUnit.BYTES), streamSize - 1) : streamSize - 1;
			// Rejects reversed ranges and starts at or beyond the stream end with 416. An end past
			// the stream size is clamped to the last byte.
			if (endByte < startByte || startByte >= streamSize) {
				log.debug("Unsupported range request, sending back 416");
				throw new HttpResponseCodeException(416);
			}
			return RangeHeaders.create(RangeUnit.BYTES, startByte, endByte, streamSize);
		} else
			return unsupportedRangeHeader(RangeUnit.BYTES, rangeHeaders, http11, resourceInfo.isTranscoded(), streamSize);
	}

	public RangeHeaders handleTimeRange(RangeHeaders rangeHeaders, ProtocolVersion requestHttpVersion, ResourceInfo resourceInfo)
			throws HttpResponseCodeException {
		boolean http11 = requestHttpVersion == HttpVersion.HTTP_1_1;
		Integer duration = resourceInfo.getDuration();
		if (supportsRangeHeader(RangeUnit.SECONDS, http11, resourceInfo.isTranscoded(), rangeHeaders)) {
			Double startSecond = rangeHeaders.getStart(RangeUnit.SECONDS);
			// A start exactly equal to the duration is accepted. Only a start past it is rejected.
			if (startSecond > duration) {
				log.debug("Unsupported time range request, sending back 416");
				throw new HttpResponseCodeException(416);
			}

			// An open or overlong end is clamped to the duration, so the time range never exceeds
			// the resource length.
			Double endSecond = rangeHeaders.getEnd(RangeUnit.SECONDS) != null ? rangeHeaders.getEnd(RangeUnit.SECONDS) : new Double(duration);
			if (endSecond > duration) {
				endSecond = new Double(duration);
			}

			RangeHeaders range = RangeHeaders.create(RangeUnit.SECONDS, startSecond, endSecond, Long.valueOf(duration.toString()));

			// is the file size known? If so, convert the time range to bytes, otherwise just send the value in seconds
			if (resourceInfo.getFileSize() != null) {
				// Average bytes per second. For example, 6,000,000 bytes over 300 s gives 20,000
				// B/s, so a start of 30 s maps to byte 600,000.
				Double averageBitrate = (double) resourceInfo.getFileSize() / resourceInfo.getDuration();
				Long startByte = new Double(averageBitrate * startSecond).longValue();
				Long endByte = endSecond.equals(new Double(duration)) ? resourceInfo.getFileSize() - 1 : new Double(averageBitrate * endSecond).longValue();
				range.add(RangeUnit.BYTES, startByte, endByte, resourceInfo.getFileSize());
			}
			return range;
		} else {
			// No stream size is passed for the time unit.
			return unsupportedRangeHeader(RangeUnit.SECONDS, rangeHeaders, http11, resourceInfo.isTranscoded(), null);
		}
	}

	/**
	 * Based on Range Header unit type, the HTTP version and whether the transfered resource is transcoded, decide if such a value of the Range header is
	 * supported by the implementation
	 * 
	 * @param type
	 *            type of the header range, bytes or seconds
	 * @param http11
	 *            whether the HTTP/1.1 protocol is used
	 * @param transcoded
	 *            whether the resource is transcoded
	 * @param rangeHeaders
	 *            the range headers to determine if are supported
	 * @return if supported or not
	 */
	protected abstract boolean supportsRangeHeader(RangeHeaders.RangeUnit type, boolean http11, boolean transcoded, RangeHeaders rangeHeaders);

	/**
	 * Handle unsupported range request headers
	 * 
	 * @param type
	 *            type of the header range, bytes or seconds
	 * @param range
	 *            the range headers to determine if are supported
	 * @param http11
	 *            whether the HTTP/1.1 protocol is used
	 * @param transcoded
	 *            whether the resource is transcoded
	 * @param streamSize
	 *            the size of the resource
	 * @return the range headers that this implementation supports
	 * @throws HttpResponseCodeException
	 *             in cases when the incoming requests is invalid
	 */
	protected abstract RangeHeaders unsupportedRangeHeader(RangeHeaders.RangeUnit type, RangeHeaders range, boolean http11, boolean transcoded, Long streamSize)
			throws HttpResponseCodeException;

}

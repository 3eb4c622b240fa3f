/*
 * Works out how to answer an HTTP request for a media resource and builds the delivery container
 * that carries the response. handleRequest picks a transfer mode and a known or estimated size,
 * then tries a byte range and then a time range through the protocol handler. When no range
 * applies it falls back to the whole resource, and it lets the handler fill in the response
 * headers last. Subclasses supply the container builders for each HTTP method, and
 * retrieveResource feeds them a header map through prepareContainer. convertSecondsToBytes turns a
 * time position into a byte offset using transcoding progress samples.
 */
package org.zensaria.delivery;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.ProtocolVersion;
import org.zensaria.delivery.RangeHeaders.RangeUnit;
import org.zensaria.delivery.ResourceDeliveryProcessor.HttpMethod;
import org.zensaria.delivery.resource.transcode.TranscodingJobListener.ProgressData;
import org.zensaria.delivery.subtitles.SubtitlesInfo;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.profile.DeliveryQuality.QualityType;
import org.zensaria.upnp.protocol.http.transport.ResourceTransportProtocolHandler;
import org.zensaria.upnp.protocol.http.transport.TransferMode;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A processor for the HTTP method calls
 */
public abstract class AbstractMethodProcessor {
	/**
	 * Created per instance with getClass(), so log entries carry the concrete subclass name.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());

	// assumed content lengths of different transcoded resource types
	private static final Long TRANSCODED_VIDEO_CONTENT_LENGTH = new Long(50000000000L);
	/**
	 * Used only by computeFileSize, and only when the resource info has no file size of its own.
	 */
	private static final Long TRANSCODED_AUDIO_CONTENT_LENGTH = new Long(900000000L);
	private static final Long TRANSCODED_IMAGE_CONTENT_LENGTH = new Long(9000000L);
	private static final Long TRANSCODED_SUBTITLE_CONTENT_LENGTH = new Long(300000L);

	/**
	 * Called by handleRequest for whole-resource, byte-range and native-file time-range
	 * deliveries. The time offset and duration are non-null only in the random-time-seek branch,
	 * and partialContent is true whenever a range is honoured.
	 */
	protected abstract HttpDeliveryContainer buildDeliveryContainer(ResourceRetrievalStrategy resourceRetrievalStrategy, ResourceInfo resourceInfo, MediaFormatProfile selectedVersion,
			QualityType quality, String path, TransferMode transferMode, Client client, long skipBytes, long streamSize, Double requestedTimeOffset, Double requestedDuration,
			boolean partialContent, boolean deliverStream, ProtocolVersion requestHttpVersion, RangeHeaders requestRangeHeaders) throws IOException,
			UnsupportedDLNAMediaFileFormatException;

	/**
	 * Used only when a time range hits a resource of unknown size and the client cannot seek
	 * randomly in time, so the subclass must place the stream itself.
	 */
	protected abstract HttpDeliveryContainer buildDeliveryContainerForTimeSeek(ResourceRetrievalStrategy resourceRetrievalStrategy, ResourceInfo resourceInfo,
			MediaFormatProfile selectedVersion, QualityType quality, String path, TransferMode transferMode, Client client, ProtocolVersion requestHttpVersion, Long fileSize,
			RangeHeaders range) throws HttpResponseCodeException, UnsupportedDLNAMediaFileFormatException, IOException;

	/**
	 * Receives the header map built by retrieveResource, which already holds Content-Type and, for
	 * live resources, Accept-Ranges.
	 */
	protected abstract HttpDeliveryContainer prepareContainer(Map<String, Object> responseHeaders, DeliveryContainer deliveryContainer, TransferMode transferMode, Long skipBytes,
			Long streamSize, boolean partialContent, ProtocolVersion requestHttpVersion, boolean transcoded, boolean expectsClosedConnection, boolean deliverStream);

	/**
	 * Passed to the protocol handler so that the response headers can depend on the HTTP method.
	 */
	protected abstract HttpMethod getMethod();

	/**
	 * Tries the byte range first and the time range second, and never partial content for a live
	 * resource. The range that produced the container, or null, is what the protocol handler sees.
	 */
	public HttpDeliveryContainer handleRequest(ResourceRetrievalStrategy resourceRetrievalStrategy, ResourceInfo resourceInfo, MediaFormatProfile selectedVersion, QualityType quality,
			String path, Map<String, String> requestHeaders, RangeHeaders requestRangeHeaders, ProtocolVersion requestHttpVersion, Integer protocolInfoIndex, Client client,
			ResourceTransportProtocolHandler protocolHandler) throws HttpResponseCodeException, IOException, UnsupportedDLNAMediaFileFormatException {
		// The transfer mode is fixed before any range handling, and the same value goes to both
		// the container builder and the protocol handler.
		TransferMode transferMode = getTransferMode(requestHeaders, resourceInfo);

		// prepare response container
		HttpDeliveryContainer responseContainer = null;

		// use an estimated size if the resource size is not known
		Long fileSize = computeFileSize(resourceInfo);

		// Stays null unless a range handler returns one. It is also reassigned by the time
		// handler, so a byte range that yielded null can be replaced by a time range.
		RangeHeaders range = null;
		if (requestRangeHeaders != null) {
			// deliver partial content
			if (!(resourceInfo.isLive())) {
				// byte range requested
				if (requestRangeHeaders.hasHeaders(RangeUnit.BYTES)) {
					// The handler gets the estimated size, so a transcoded resource can still be
					// given a byte range.
					range = protocolHandler.handleByteRange(requestRangeHeaders, requestHttpVersion, resourceInfo, fileSize);
					// Inclusive bounds: bytes 100-199 give skipBytes 100 and streamSize 199 - 100
					// + 1 = 100. The stream is only delivered when the total is not -1.
					if (range != null) {
						responseContainer = buildDeliveryContainer(resourceRetrievalStrategy, resourceInfo, selectedVersion, quality, path, transferMode, client,
								range.getStartAsLong(RangeUnit.BYTES).longValue(),
								range.getEndAsLong(RangeUnit.BYTES).longValue() - range.getStartAsLong(RangeUnit.BYTES).longValue() + 1, null, null, true, (range.getTotal(
										RangeUnit.BYTES).longValue() != -1), requestHttpVersion, requestRangeHeaders);
					}
				}
				// Runs only if no byte-range container was built and the resource has a duration
				// to measure the time range against.
				if (responseContainer == null && (requestRangeHeaders.hasHeaders(RangeUnit.SECONDS)) && (resourceInfo.getDuration() != null)) {
					range = protocolHandler.handleTimeRange(requestRangeHeaders, requestHttpVersion, resourceInfo);
					if (range != null) {
						// A range from 0 up to the duration, compared after truncating the
						// duration to an int (0-120 s for a 120 s file), is served as the whole
						// file without partial content.
						if ((range.getStart(RangeUnit.SECONDS).longValue() == 0)
								&& (range.getEnd(RangeUnit.SECONDS).longValue() == new Long(resourceInfo.getDuration().intValue()).longValue())) {
							// whole file requested with time range - there is no point in
							// specifying a range, since the file will start from 0 for the
							// DMR and subsequent seek requests will be valid
							responseContainer = buildDeliveryContainer(resourceRetrievalStrategy, resourceInfo, selectedVersion, quality, path, transferMode, client, 0, fileSize, null,
									null, false, true, requestHttpVersion, requestRangeHeaders);
						} else {
							// No native size means a transcoded stream, so the time cannot be
							// mapped to bytes here.
							if (resourceInfo.getFileSize() == null) {
								if (client.isSupportsRandomTimeSeek()) {
									Double requestedTimeOffset = range.getStart(RangeUnit.SECONDS);
									// The duration sent to the builder is end minus start, for
									// example 30 s to 90 s gives offset 30 and duration 60.
									Double requestedDuration = range.getEnd(RangeUnit.SECONDS).doubleValue() - range.getStart(RangeUnit.SECONDS).doubleValue();
									responseContainer = buildDeliveryContainer(resourceRetrievalStrategy, resourceInfo, selectedVersion, quality, path, transferMode, client, 0, fileSize,
											requestedTimeOffset, requestedDuration, true, true, requestHttpVersion, requestRangeHeaders);
								} else {
									responseContainer = buildDeliveryContainerForTimeSeek(resourceRetrievalStrategy, resourceInfo, selectedVersion, quality, path, transferMode, client,
											requestHttpVersion, fileSize, range);
								}
							} else {
								// For a file of known size the range returned by handleTimeRange
								// also carries byte positions, and those are what is delivered.
								log.debug(String.format("Delivering bytes %s - %s from native file, based on time range %s - %s", range.getStart(RangeUnit.BYTES),
										range.getEnd(RangeUnit.BYTES), range.getStart(RangeUnit.SECONDS), range.getEnd(RangeUnit.SECONDS)));
								responseContainer = buildDeliveryContainer(resourceRetrievalStrategy, resourceInfo, selectedVersion, quality, path, transferMode, client, range
										.getStartAsLong(RangeUnit.BYTES).longValue(), range.getEndAsLong(RangeUnit.BYTES).longValue()
										- range.getStartAsLong(RangeUnit.BYTES).longValue() + 1, null, null, true, true, requestHttpVersion, requestRangeHeaders);
							}
						}
					}
				}
			} else {
				// Nothing is built here, so the fallback below serves the full stream.
				log.warn("A range header was found on the incoming request for a live stream, sending back the whole stream");
			}
		}
		// Covers no range headers, a live resource, unsupported units and handlers that returned
		// null: the whole resource is sent from byte 0 with the known or estimated size.
		if (responseContainer == null) {
			responseContainer = buildDeliveryContainer(resourceRetrievalStrategy, resourceInfo, selectedVersion, quality, path, transferMode, client, 0, fileSize, null, null, false, true,
					requestHttpVersion, requestRangeHeaders);
		}

		// Runs after the container exists because the headers depend on the container's file size
		// and on the chosen range.
		protocolHandler.handleResponse(requestHeaders, responseContainer.getResponseHeaders(), getMethod(), requestHttpVersion, resourceInfo, protocolInfoIndex, transferMode, client,
				responseContainer.getFileSize(), range);

		return responseContainer;
	}

	/**
	 * The DLNA transferMode header wins when present and non-empty; otherwise images and subtitles
	 * are interactive and everything else streams.
	 */
	protected TransferMode getTransferMode(Map<String, String> headers, ResourceInfo resourceInfo) {
		String requestedTransferMode = headers.get("transferMode.dlna.org");
		if ((requestedTransferMode != null) && (ObjectValidator.isNotEmpty(requestedTransferMode))) {
			return TransferMode.getValueByHttpHeaderValue(requestedTransferMode);
		}
		return (((resourceInfo instanceof ImageMediaInfo)) || ((resourceInfo instanceof SubtitlesInfo)) ? TransferMode.INTERACTIVE : TransferMode.STREAMING);
	}

	/**
	 * Returns the real size when known, otherwise a fixed estimate by media type, and null for any
	 * other resource type without a size.
	 */
	protected Long computeFileSize(ResourceInfo resourceInfo) {
		Long fileSize = null;
		if (resourceInfo.getFileSize() != null) {
			fileSize = resourceInfo.getFileSize();
		} else if ((resourceInfo instanceof ImageMediaInfo))
			fileSize = TRANSCODED_IMAGE_CONTENT_LENGTH;
		else if ((resourceInfo instanceof AudioMediaInfo))
			fileSize = TRANSCODED_AUDIO_CONTENT_LENGTH;
		else if ((resourceInfo instanceof VideoMediaInfo))
			fileSize = TRANSCODED_VIDEO_CONTENT_LENGTH;
		else if ((resourceInfo instanceof SubtitlesInfo))
			fileSize = TRANSCODED_SUBTITLE_CONTENT_LENGTH;
		return fileSize;
	}

	protected HttpDeliveryContainer retrieveResource(DeliveryContainer deliveryContainer, ResourceInfo resourceInfo, TransferMode transferMode, Client client, long skipBytes,
			long streamSize, boolean partialContent, boolean deliverStream, ProtocolVersion requestHttpVersion) throws UnsupportedDLNAMediaFileFormatException, IOException {
		// Insertion order is kept, so Content-Type is always the first header.
		Map<String, Object> responseHeaders = new LinkedHashMap<String, Object>();
		responseHeaders.put("Content-Type", resourceInfo.getMimeType());
		if (resourceInfo.isLive()) {
			responseHeaders.put("Accept-Ranges", "none");
		}

		return prepareContainer(responseHeaders, deliveryContainer, transferMode, Long.valueOf(skipBytes), Long.valueOf(streamSize), partialContent, requestHttpVersion, resourceInfo
				.isTranscoded(), client.isExpectsClosedConnection(), deliverStream);
	}

	/**
	 * The map's keys are seconds and its file sizes are treated as kilobytes; lastKey means the
	 * map must not be empty. Example map {10: 1000, 20: 3000}: 15 s gives 1000 + 200 kB/s * 5 =
	 * 2000 kB = 2048000 bytes.
	 */
	protected Long convertSecondsToBytes(Double seconds, TreeMap<Double, ProgressData> filesizeMap) {
		if (seconds.doubleValue() == 0.0D) {
			return Long.valueOf(0L);
		}

		if (seconds.doubleValue() <= filesizeMap.lastKey().doubleValue()) {
			Map.Entry<Double, ProgressData> upperBoundary = filesizeMap.ceilingEntry(seconds);
			Map.Entry<Double, ProgressData> lowerBoundary = filesizeMap.floorEntry(seconds);

			// Before the first sample the segment starts at (0 s, 0 kB): with the map above, 5 s
			// gives 1000/10 * 5 = 500 kB = 512000 bytes.
			if (lowerBoundary == null) {
				return convertSecondsToBytes(upperBoundary.getValue().getFileSize(), upperBoundary.getKey(), Long.valueOf(0L), Double.valueOf(0.0D), seconds);
			}
			return convertSecondsToBytes(upperBoundary.getValue().getFileSize(), upperBoundary.getKey(), lowerBoundary.getValue().getFileSize(),
					lowerBoundary.getKey(), seconds);
		}
		// Past the last sample the code extrapolates with the last bitrate, read as kilobits per
		// second. 25 s at 800 gives 800 * 5 / 8 * 1024 = 512000 bytes on top of 3000 * 1024, so
		// 3584000 bytes.
		Map.Entry<Double, ProgressData> lastEntry = filesizeMap.lastEntry();
		Double secondsFromLast = Double.valueOf(seconds.doubleValue() - lastEntry.getKey().doubleValue());
		Double approxFileSizeSinceLastEntry = Double.valueOf(lastEntry.getValue().getBitrate().floatValue() * secondsFromLast.doubleValue() / 8.0D * 1024.0D);

		return Long.valueOf(lastEntry.getValue().getFileSize().longValue() * 1024L + approxFileSizeSinceLastEntry.longValue());
	}

	/**
	 * Interpolates linearly inside one sample segment, working in kilobytes and converting to
	 * bytes only at the end.
	 */
	private Long convertSecondsToBytes(Long upperFileSize, Double upperTime, Long lowerFilesize, Double lowerTime, Double seconds) {
		// An exact hit makes ceiling and floor the same entry; returning early avoids dividing by
		// a zero duration.
		if (upperTime.equals(lowerTime)) {
			return Long.valueOf(upperFileSize.longValue() * 1024L);
		}
		Long segmentFilesize = Long.valueOf(upperFileSize.longValue() - lowerFilesize.longValue());
		Double segmentDuration = Double.valueOf(upperTime.doubleValue() - lowerTime.doubleValue());
		Double kBytesPerSecond = Double.valueOf(segmentFilesize.longValue() / segmentDuration.doubleValue());

		Double approxkBytes = Double.valueOf(lowerFilesize.longValue() + kBytesPerSecond.doubleValue() * (seconds.doubleValue() - lowerTime.doubleValue()));
		return Long.valueOf(approxkBytes.longValue() * 1024L);
	}
}

/*
 * Fills the GET hooks of the abstract method processor. It fetches the resource through the
 * retrieval strategy, works out the skip and length, and builds an HttpDeliveryContainer whose
 * stream already starts at the first byte to send. A byte or time range that starts past zero
 * keeps the item from being marked as read. Time-seek requests turn seconds into bytes through the
 * transcoding listener's progress map, and fail with HTTP 406 when that map is missing or empty.
 */
package org.zensaria.delivery;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.ProtocolVersion;
import org.zensaria.delivery.resource.transcode.TranscodingJobListener;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.profile.DeliveryQuality;
import org.zensaria.upnp.protocol.http.transport.TransferMode;

public class GETMethodProcessor extends AbstractMethodProcessor {

    @Override
    protected ResourceDeliveryProcessor.HttpMethod getMethod() {
        return ResourceDeliveryProcessor.HttpMethod.GET;
    }

    @Override
    protected HttpDeliveryContainer buildDeliveryContainer(ResourceRetrievalStrategy resourceRetrievalStrategy,
            ResourceInfo resourceInfo, MediaFormatProfile selectedVersion, DeliveryQuality.QualityType quality, String path,
            TransferMode transferMode, Client client, long skipBytes, long streamSize, Double timeOffsetInSeconds,
            Double requestedDurationInSeconds, boolean partialContent, boolean deliverStream,
            ProtocolVersion requestHttpVersion, RangeHeaders requestRangeHeaders) throws IOException,
            UnsupportedDLNAMediaFileFormatException {
        // markAsRead is false for a range with a non-zero start, and true for no range or a start
        // of 0.
        boolean markAsRead = markAsReadRequired(requestRangeHeaders);
        return retrieveResource(resourceRetrievalStrategy, resourceInfo, selectedVersion, quality, path, transferMode,
                client, markAsRead, skipBytes, streamSize, timeOffsetInSeconds, requestedDurationInSeconds,
                partialContent, deliverStream, requestHttpVersion);
    }

    @Override
    protected HttpDeliveryContainer buildDeliveryContainerForTimeSeek(ResourceRetrievalStrategy resourceRetrievalStrategy,
            ResourceInfo resourceInfo, MediaFormatProfile selectedVersion, DeliveryQuality.QualityType quality, String path,
            TransferMode transferMode, Client client, ProtocolVersion requestHttpVersion, Long fileSize,
            RangeHeaders fixedRange) throws HttpResponseCodeException, UnsupportedDLNAMediaFileFormatException,
            IOException {
        boolean markAsRead = markAsReadRequired(fixedRange);
        // No time offset or duration goes to the strategy; the requested start time is turned into
        // a byte offset below instead.
        DeliveryContainer deliveryContainer = resourceRetrievalStrategy.retrieveResource(resourceInfo.getResourceId(),
                selectedVersion, quality, path, null, null, client, markAsRead);
        TranscodingJobListener jobListener = deliveryContainer.getTranscodingJobListener();
        // Without a listener, or with no progress recorded yet, seconds cannot be mapped to bytes,
        // so control falls through to the 406.
        if ((jobListener != null) && (jobListener.getFilesizeMap().size() != 0)) {
            TreeMap<Double, TranscodingJobListener.ProgressData> filesizeMap = jobListener.getFilesizeMap();
            Long startByte = convertSecondsToBytes(new Double(fixedRange.getStart(RangeHeaders.RangeUnit.SECONDS)
                    .doubleValue()), filesizeMap);
            log.debug(String.format("Delivering bytes %s - %s from transcoded file, based on time range %s - %s",
                    startByte, fileSize, fixedRange.getStart(RangeHeaders.RangeUnit.SECONDS),
                    fixedRange.getEnd(RangeHeaders.RangeUnit.SECONDS)));

            // Example: a fileSize of 1000 and a start time mapped to byte 400 give skip 400 and
            // length 600. This path always delivers partial content with a stream.
            return retrieveResource(deliveryContainer, resourceInfo, transferMode, client, startByte.longValue(),
                    fileSize.longValue() - startByte.longValue(), true, true, requestHttpVersion);
        }

        log.debug("Unsupported time range request because current filesize is not available, sending back 406");
        throw new HttpResponseCodeException(406);
    }

    @Override
    protected HttpDeliveryContainer prepareContainer(Map<String, Object> responseHeaders,
            DeliveryContainer container, TransferMode transferMode, Long skip, Long fileSize, boolean partialContent,
            ProtocolVersion requestHttpVersion, boolean transcoded, boolean alwaysCloseConnection, boolean deliverStream) {
        // With no body to send, an empty stream stands in so the container still has a stream. The
        // cast needs a StreamDeliveryContainer whenever deliverStream is true.
        InputStream is = deliverStream ? ((StreamDeliveryContainer) container).getFileStream()
                : new ByteArrayInputStream(new byte[0]);
        // The length is fileSize when a stream is sent and 0 when it is not.
        Long contentLengthToRead = deliverStream ? new Long(fileSize.longValue()).longValue() : 0L;
        // The check reads the container's resource info, not the transcoded argument. When both
        // are true the length becomes -1, which the log reports as reading the entity to its end.
        if ((container.getResourceInfo().isTranscoded()) && (alwaysCloseConnection)) {
            contentLengthToRead = Long.valueOf(-1L);
            log.debug("Entity will be consumed till the end");
        }
        log.debug(String.format("Stream entity has length: %s", contentLengthToRead));

        // The returned stream is advanced here; a skip of 0 leaves it untouched.
        seekInInputStream(is, skip);
        return new HttpDeliveryContainer(responseHeaders, is, partialContent, requestHttpVersion, transferMode,
                transcoded, contentLengthToRead);
    }

    /**
     * Returns true unless a byte range, or failing that a seconds range, has a start other than 0.
     * Example: a byte start of 0 returns true, a byte start of 500 returns false, and no headers
     * return true.
     */
    private boolean markAsReadRequired(RangeHeaders rangeHeaders) {
        boolean offsetRequested = false;
        if (rangeHeaders != null) {
            Long start = rangeHeaders.hasHeaders(RangeHeaders.RangeUnit.BYTES) ? rangeHeaders
                    .getStartAsLong(RangeHeaders.RangeUnit.BYTES) : null;
            // Seconds are consulted only when no byte start was found.
            start = start == null && rangeHeaders.hasHeaders(RangeHeaders.RangeUnit.SECONDS) ? rangeHeaders
                    .getStartAsLong(RangeHeaders.RangeUnit.SECONDS) : start;
            offsetRequested = (start != null) && (!start.equals(new Long(0L)));
        }

        return !offsetRequested;
    }

    private HttpDeliveryContainer retrieveResource(ResourceRetrievalStrategy resourceRetrievalStrategy,
            ResourceInfo resourceInfo, MediaFormatProfile selectedVersion, DeliveryQuality.QualityType quality, String path,
            TransferMode transferMode, Client client, boolean markAsRead, long skipBytes, long streamSize,
            Double timeOffsetInSeconds, Double requestedDurationInSeconds, boolean partialContent,
            boolean deliverStream, ProtocolVersion requestHttpVersion) throws UnsupportedDLNAMediaFileFormatException,
            IOException {
        DeliveryContainer deliveryContainer = resourceRetrievalStrategy.retrieveResource(resourceInfo.getResourceId(),
                selectedVersion, quality, path, timeOffsetInSeconds, requestedDurationInSeconds, client, markAsRead);
        Long deliveredSize = deliveryContainer.getResourceInfo().getFileSize();
        // For a full request, the size reported by the delivered resource wins when it is known.
        // Example: streamSize 500 and a delivered size of 800 give 800, while a partial request
        // keeps 500.
        Long realStreamSize = !partialContent && deliveredSize != null ? deliveredSize.longValue() : streamSize;

        return retrieveResource(deliveryContainer, resourceInfo, transferMode, client, skipBytes, realStreamSize,
                partialContent, deliverStream, requestHttpVersion);
    }

    private void seekInInputStream(InputStream is, Long skip) {
        try {
            long remaining = skip.longValue();
            // InputStream.skip may skip fewer bytes than asked, or none, so the loop repeats until
            // the count is used up.
            while (remaining > 0) {
                long skipped = is.skip(remaining);
                // When skip makes no progress, one byte is read instead. End of stream ends the
                // loop early without an error.
                if (skipped <= 0) {
                    if (is.read() == -1) {
                        break;
                    }
                    skipped = 1;
                }
                remaining -= skipped;
            }
        } catch (IOException e) {
            this.log.error("Cannot set starting index for the transport");
            // Any IOException while skipping is rethrown unchecked, carrying only the original
            // message.
            throw new RuntimeException("Cannot skip file stream to requested byte: " + e.getMessage());
        }
    }
}

/*
 * Fills the HEAD hooks of the abstract method processor. None of its methods call the retrieval
 * strategy, so a null delivery container is passed on. The result carries headers and a length but
 * no content stream.
 */
package org.zensaria.delivery;

import java.io.IOException;
import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.zensaria.dlna.MediaFormatProfile;
import org.zensaria.dlna.UnsupportedDLNAMediaFileFormatException;
import org.zensaria.profile.DeliveryQuality;
import org.zensaria.upnp.protocol.http.transport.TransferMode;

public class HEADMethodProcessor extends AbstractMethodProcessor {

    @Override
    protected ResourceDeliveryProcessor.HttpMethod getMethod() {
        return ResourceDeliveryProcessor.HttpMethod.HEAD;
    }

    @Override
    protected HttpDeliveryContainer buildDeliveryContainer(ResourceRetrievalStrategy resourceRetrievalStrategy,
            ResourceInfo resourceInfo, MediaFormatProfile selectedVersion, DeliveryQuality.QualityType quality, String path,
            TransferMode transferMode, Client client, long skipBytes, long streamSize, Double timeOffsetInSeconds,
            Double requestedDurationInSeconds, boolean partialContent, boolean deliverStream,
            ProtocolVersion requestHttpVersion, RangeHeaders requestRangeHeaders) throws IOException,
            UnsupportedDLNAMediaFileFormatException {
        // Skip, size and range flags pass through unchanged; only the container is left null.
        return retrieveResource(null, resourceInfo, transferMode, client, skipBytes, streamSize, partialContent,
                deliverStream, requestHttpVersion);
    }

    @Override
    protected HttpDeliveryContainer buildDeliveryContainerForTimeSeek(ResourceRetrievalStrategy resourceRetrievalStrategy,
            ResourceInfo resourceInfo, MediaFormatProfile selectedVersion, DeliveryQuality.QualityType quality, String path,
            TransferMode transferMode, Client client, ProtocolVersion requestHttpVersion, Long fileSize,
            RangeHeaders fixedRange) throws HttpResponseCodeException, UnsupportedDLNAMediaFileFormatException,
            IOException {
        // A time-seek HEAD reports the whole fileSize from byte 0 as partial content, without
        // mapping seconds to bytes as GET does.
        return retrieveResource(null, resourceInfo, transferMode, client, 0L, fileSize.longValue(), true, true,
                requestHttpVersion);
    }

    @Override
    protected HttpDeliveryContainer prepareContainer(Map<String, Object> responseHeaders,
            DeliveryContainer container, TransferMode transferMode, Long skip, Long fileSize, boolean partialContent,
            ProtocolVersion requestHttpVersion, boolean transcoded, boolean alwaysCloseConnection, boolean deliverStream) {
        // The content stream is null and fileSize is passed through as given, with no -1 case for
        // transcoded content.
        return new HttpDeliveryContainer(responseHeaders, null, partialContent, requestHttpVersion, transferMode,
                transcoded, fileSize);
    }
}

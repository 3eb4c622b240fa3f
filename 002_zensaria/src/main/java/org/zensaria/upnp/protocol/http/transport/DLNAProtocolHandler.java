package org.zensaria.upnp.protocol.http.transport;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.ProtocolVersion;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.MediaFormatProfileResource;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.RangeHeaders.RangeUnit;
import org.zensaria.delivery.ResourceDeliveryProcessor;
import org.zensaria.delivery.ResourceInfo;
import org.zensaria.library.entities.MediaItem;
import org.zensaria.library.local.service.MediaService;
import org.zensaria.library.online.OnlineItemService;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.upnp.protocol.ssdp.SSDPConstants;
import org.zensaria.upnp.service.contentdirectory.ProtocolAdditionalInfo;
import org.zensaria.util.DateUtils;

/**
 * Handler that sets the DLNA-specific response headers and enforces their range rules.
 */
public class DLNAProtocolHandler extends AbstractProtocolHandler {

	/**
	 * Decide if the resource HTTP stream will be delivered using the chunked transfer method
	 * 
	 * @param transferMode
	 *            DLNA transfer method
	 * @param httpVersion
	 *            version of the HTTP protocol
	 * @param transcoded
	 *            if resource is transcoded, changing bitrate
	 * @return if resource will be delivered in chunks
	 */
	public static boolean isChunked(TransferMode transferMode, ProtocolVersion httpVersion, boolean transcoded) {
		// Chunked only when all three conditions hold. The HTTP version is compared by reference
		// against the HTTP_1_1 constant.
		if (httpVersion == HttpVersion.HTTP_1_1 && transcoded && transferMode == TransferMode.STREAMING)
			return true;
		else
			return false;
	}

	public void handleResponse(Map<String, String> requestHeaders, Map<String, Object> responseHeaders, ResourceDeliveryProcessor.HttpMethod httpMethod, ProtocolVersion requestHttpVersion,
			ResourceInfo resourceInfo, Integer protocolInfoIndex, TransferMode transferMode, Client client, Long streamSize, RangeHeaders range)
			throws HttpResponseCodeException {
		// The value is null when the client did not ask for content features, and then no
		// contentFeatures header is written.
		String contentFeaturesHeader = requestHeaders.get("getcontentFeatures.dlna.org");

		// content-length is only returned for HTTP 1.0 or if chunked encoding is not used
		setContentLengthResponseHeader(responseHeaders, getResponseContentLength(streamSize, isChunked(transferMode, requestHttpVersion, resourceInfo.isTranscoded())));

		responseHeaders.put("Date", DateUtils.formatRFC1123(new Date()));
		responseHeaders.put("Server", SSDPConstants.SERVER);
		responseHeaders.put("Cache-control", "no-cache");

		if (range != null) {
			// The time range takes precedence. When a byte range was also derived from it, only
			// TimeSeekRange is written.
			if (range.hasHeaders(RangeUnit.SECONDS))
				responseHeaders.put("TimeSeekRange.dlna.org", String.format("npt=%s-%s/%s", range.getStartAsString(RangeUnit.SECONDS),
						range.getEndAsString(RangeUnit.SECONDS), range.getTotal(RangeUnit.SECONDS)));
			else if (range.hasHeaders(RangeUnit.BYTES)) {
				// A total of -1 marks an unknown length, as LGProtocolHandler sets for transcoded
				// streams. A fixed large total is written instead.
				long total = range.getTotal(RangeUnit.BYTES);
				// Produces, for example, "bytes 0-999/1000".
				responseHeaders.put("Content-Range", String.format("bytes %s-%s/%s", range.getStartAsLong(RangeUnit.BYTES), range.getEndAsLong(RangeUnit.BYTES),
						total == -1l ? "50000000000" : total));
			}
		}

		if (contentFeaturesHeader != null) {
			// Only the value "1" is accepted. Any other value ends with 400, after the earlier
			// headers were already put into the map.
			if (!contentFeaturesHeader.trim().equals("1")) {
				throw new HttpResponseCodeException(400);
			}
			storeContentFeatures(responseHeaders, resourceInfo, protocolInfoIndex, client);
		}

		responseHeaders.put("transferMode.dlna.org", transferMode.httpHeaderValue());

		responseHeaders.put("realTimeInfo.dlna.org", "DLNA.ORG_TLAG=*");
	}

	/**
	 * On HTTP/1.0 with transcoding, the only byte range accepted is "0-". Time ranges require a
	 * transcoded resource.
	 */
	public boolean supportsRangeHeader(RangeHeaders.RangeUnit type, boolean http11, boolean transcoded, RangeHeaders rangeHeaders) {
		if (type == RangeUnit.BYTES) {
			// on HTTP 1.0 a transcoded resource only supports a range starting at 0 with no end
			if (!http11 && transcoded) {
				Long startByte = rangeHeaders.getStartAsLong(RangeUnit.BYTES);
				Long endByte = rangeHeaders.getEndAsLong(RangeUnit.BYTES);
				// Calling equals on the constant keeps a missing start from throwing; the range is
				// simply rejected.
				if (!(new Long(0).equals(startByte) && endByte == null)) {
					return false;
				} else
					return true;
			} else
				return true;
		} else {
			// Don't allow time based header if the resource is not transcoded
			if (!transcoded)
				return false;
			else
				return true;
		}
	}

	protected RangeHeaders unsupportedRangeHeader(RangeHeaders.RangeUnit type, RangeHeaders range, boolean http11, boolean transcoded, Long streamSize)
			throws HttpResponseCodeException {
		if (type == RangeUnit.BYTES) {
			// An unsupported byte range is tolerated only when the request also carries an
			// acceptable time range. Otherwise the response is 416.
			if (!range.hasHeaders(RangeUnit.SECONDS) || !supportsRangeHeader(RangeUnit.SECONDS, http11, transcoded, range)) {
				log.debug("Unsupported range request, sending back 416");
				throw new HttpResponseCodeException(416);
			} else
				return null;
		} else
			return null;
	}

	/**
	 * Only MediaFormatProfileResource instances get a contentFeatures header. Others leave the map
	 * unchanged.
	 */
	protected void storeContentFeatures(Map<String, Object> responseHeaders, ResourceInfo resourceInfo, Integer protocolInfoIndex, Client client) {
		if (resourceInfo instanceof MediaFormatProfileResource) {
			MediaFormatProfileResource ri = (MediaFormatProfileResource) resourceInfo;
			List<? extends ProtocolAdditionalInfo> pis = client.getRendererProfile().getResourceProtocolInfo(ri.getFormatProfile()).getAdditionalInfos();
			// Without an index from the URI, the first protocol info is used. The index must lie
			// within the list.
			ProtocolAdditionalInfo pi = pis.get(protocolInfoIndex != null ? protocolInfoIndex : 0);
			responseHeaders.put("contentFeatures.dlna.org",
					pi.buildMediaProtocolInfo(resourceInfo.isTranscoded(), resourceInfo.isLive(), ((MediaFormatProfileResource) resourceInfo).getFormatProfile()
							.getFileType(), resourceInfo.getDuration() != null && resourceInfo.getDuration() > 0));
		}
	}

	protected MediaItem getMediaItemResource(RequestedResourceDescriptor originalDescriptor) {
		MediaItem mediaItem = null;
		// Local ids are read from the media library. Other ids are looked up as online items, and
		// an unknown online item yields null.
		if (MediaItem.isLocalMedia(originalDescriptor.getResourceId())) {
			mediaItem = MediaService.readMediaItemById(originalDescriptor.getResourceId());
		} else {
			OnlineItem onlineItem = OnlineItemService.findOnlineItemById(originalDescriptor.getResourceId());
			if (onlineItem != null)
				mediaItem = onlineItem.toMediaItem();
		}
		return mediaItem;
	}

	private void setContentLengthResponseHeader(Map<String, Object> responseHeaders, Long fileSize) {
		if (fileSize != null) {
			responseHeaders.put("Content-Length", fileSize.toString());
		}
	}

	/**
	 * Get the HTTP response Content length. Content length is only set when the resource is not delivered in chunks and its size is known. In other cases the
	 * content length will be set to null.
	 * 
	 * @param filesize
	 *            file size of the resource
	 * @param chunked
	 *            whether the resource will be delivered in chunks
	 * @return content length header value or null if shouldn't be set
	 */
	private Long getResponseContentLength(Long filesize, boolean chunked) {
		// A negative size is treated as unknown. For example, -1 produces no Content-Length
		// header.
		return !chunked && filesize != null && filesize >= 0 ? filesize : null;
	}

}

/*
 * Applies the plain content-directory range rules. Byte ranges are honoured only for resources
 * that are not transcoded, and time ranges are always accepted. A range it cannot honour is
 * dropped rather than rejected with an error.
 */
package org.zensaria.upnp.protocol.http.transport;

import java.util.Map;

import org.apache.http.ProtocolVersion;
import org.zensaria.delivery.Client;
import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.RangeHeaders.RangeUnit;
import org.zensaria.delivery.ResourceDeliveryProcessor;
import org.zensaria.delivery.ResourceInfo;

public class CDSProtocolHandler extends AbstractProtocolHandler {

	public static final String RANGE_HEADER = "Content-Range";

	public void handleResponse(Map<String, String> requestHeaders, Map<String, Object> responseHeaders, ResourceDeliveryProcessor.HttpMethod httpMethod,
			ProtocolVersion requestHttpVersion, ResourceInfo resourceInfo, Integer protocolInfoIndex, TransferMode transferMode, Client client, Long streamSize,
			RangeHeaders range) throws HttpResponseCodeException {
		// The RangeHeaders object itself is stored under Content-Range; when there is no range,
		// the header is not set at all.
		if (range != null)
			responseHeaders.put(RANGE_HEADER, range);
	}

	public boolean supportsRangeHeader(RangeHeaders.RangeUnit type, boolean http11, boolean transcoded, RangeHeaders rangeHeaders) {
		if (type == RangeUnit.BYTES) {
			if (!transcoded)
				return true;
			else
				return false;
		} else
			return true;
	}

	protected RangeHeaders unsupportedRangeHeader(RangeHeaders.RangeUnit type, RangeHeaders range, boolean http11, boolean transcoded, Long streamSize)
			throws HttpResponseCodeException {
		// Both branches return null, so no range is applied and no 416 is raised.
		if (type == RangeUnit.BYTES)
			return null;
		else
			return null;
	}

}

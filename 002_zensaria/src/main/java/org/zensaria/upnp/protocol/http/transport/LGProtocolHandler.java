/*
 * Follows the DLNA rules except for byte ranges, which it refuses on transcoded resources. Instead
 * of failing such a request with 416, it echoes the requested byte range back with an unknown
 * total.
 */
package org.zensaria.upnp.protocol.http.transport;

import org.zensaria.delivery.HttpResponseCodeException;
import org.zensaria.delivery.RangeHeaders;
import org.zensaria.delivery.RangeHeaders.RangeUnit;

public class LGProtocolHandler extends DLNAProtocolHandler {

	public boolean supportsRangeHeader(RangeHeaders.RangeUnit type, boolean http11, boolean transcoded, RangeHeaders rangeHeaders) {
		if (type == RangeUnit.BYTES) {
			if (!transcoded)
				return true;
			else
				return false;
		} else
			return super.supportsRangeHeader(type, http11, transcoded, rangeHeaders);
	}

	protected RangeHeaders unsupportedRangeHeader(RangeHeaders.RangeUnit type, RangeHeaders range, boolean http11, boolean transcoded, Long streamSize)
			throws HttpResponseCodeException {
		// The requested start is kept, the end defaults to streamSize, and the total is -1.
		// DLNAProtocolHandler.handleResponse writes a fixed large number into Content-Range
		// whenever the total is -1.
		if (type == RangeUnit.BYTES && transcoded)
			return RangeHeaders.create(RangeUnit.BYTES, range.getStart(RangeUnit.BYTES), range.getEnd(RangeUnit.BYTES) != null ? range.getEnd(RangeUnit.BYTES)
					: streamSize, -1l);
		else
			return super.unsupportedRangeHeader(type, range, http11, transcoded, streamSize);
	}

}

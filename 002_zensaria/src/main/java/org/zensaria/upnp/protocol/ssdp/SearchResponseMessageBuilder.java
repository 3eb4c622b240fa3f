package org.zensaria.upnp.protocol.ssdp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.zensaria.upnp.protocol.http.HttpMessageBuilder;
import org.zensaria.util.DateUtils;

/**
 * Builds the responses to an M-SEARCH: one per notification type for ssdp:all, otherwise one for the
 * notification type equal to the search target, none if the device has no such type
 */
public class SearchResponseMessageBuilder extends SSDPMessageBuilder {

	@Override
	public List<String> generateSSDPMessages(Integer duration, String searchTarget) {
		List<String> messages = new ArrayList<>();
		for (Map.Entry<String, String> type : getNotificationTypes().entrySet()) {
			if (SSDPConstants.ST_ALL.equals(searchTarget) || type.getKey().equalsIgnoreCase(searchTarget)) {
				BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpStatus.SC_OK, "OK");
				response.addHeader("CACHE-CONTROL", "max-age=" + duration);
				response.addHeader("DATE", DateUtils.formatRFC1123(new Date()));
				response.addHeader("EXT", "");
				response.addHeader("LOCATION", getLocation());
				response.addHeader("SERVER", SSDPConstants.SERVER);
				response.addHeader("ST", type.getKey());
				response.addHeader("USN", type.getValue());
				messages.add(HttpMessageBuilder.transformToString(response));
			}
		}
		return messages;
	}
}

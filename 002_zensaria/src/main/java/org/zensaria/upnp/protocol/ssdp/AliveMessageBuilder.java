/*
 * Produces one serialized ssdp:alive NOTIFY request per notification type. Every request shares
 * the host, lifetime, location and server headers and differs only in NT and USN.
 */
package org.zensaria.upnp.protocol.ssdp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.zensaria.upnp.protocol.http.HttpMessageBuilder;

/**
 * Builds the NOTIFY ssdp:alive advertisements, one per notification type
 */
public class AliveMessageBuilder extends SSDPMessageBuilder {

	@Override
	public List<String> generateSSDPMessages(Integer duration, String searchTarget) {
		List<String> messages = new ArrayList<>();
		// Each entry pairs an NT value (key) with its USN (value); an empty map yields an empty
		// list.
		for (Map.Entry<String, String> type : getNotificationTypes().entrySet()) {
			BasicHttpRequest request = new BasicHttpRequest("NOTIFY", "*", HttpVersion.HTTP_1_1);
			request.addHeader("HOST", SSDPConstants.HOST);
			// The duration, in seconds, becomes the advertisement's max-age.
			request.addHeader("CACHE-CONTROL", "max-age=" + duration);
			request.addHeader("LOCATION", getLocation());
			request.addHeader("NT", type.getKey());
			request.addHeader("NTS", SSDPConstants.NTS_ALIVE);
			request.addHeader("SERVER", SSDPConstants.SERVER);
			request.addHeader("USN", type.getValue());
			messages.add(HttpMessageBuilder.transformToString(request));
		}
		return messages;
	}
}

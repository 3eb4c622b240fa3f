/*
 * Builds a single M-SEARCH request as text, asking devices matching the search target to answer.
 * The duration becomes MX, the most seconds a responder may wait.
 */
package org.zensaria.upnp.protocol.ssdp;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpRequest;
import org.zensaria.upnp.protocol.http.HttpMessageBuilder;

/**
 * Builds the M-SEARCH message for a search target; the duration is the MX value
 */
public class SearchMessageBuilder extends SSDPMessageBuilder {

	@Override
	public List<String> generateSSDPMessages(Integer duration, String searchTarget) {
		BasicHttpRequest request = new BasicHttpRequest("M-SEARCH", "*", HttpVersion.HTTP_1_1);
		request.addHeader("HOST", SSDPConstants.HOST);
		// The value keeps its quotes, as SSDPConstants stores them.
		request.addHeader("MAN", SSDPConstants.MAN_DISCOVER);
		request.addHeader("MX", String.valueOf(duration));
		request.addHeader("ST", searchTarget);

		List<String> messages = new ArrayList<>();
		messages.add(HttpMessageBuilder.transformToString(request));
		return messages;
	}
}

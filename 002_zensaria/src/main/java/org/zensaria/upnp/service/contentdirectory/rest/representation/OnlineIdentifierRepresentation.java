package org.zensaria.upnp.service.contentdirectory.rest.representation;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

/**
 * Identifier of a video in an online database, e.g. its IMDB id
 *
 */
public class OnlineIdentifierRepresentation {

	@XStreamAsAttribute
	private String type;

	@XStreamAsAttribute
	private String value;

	public OnlineIdentifierRepresentation(String type, String value) {
		this.type = type;
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}
}

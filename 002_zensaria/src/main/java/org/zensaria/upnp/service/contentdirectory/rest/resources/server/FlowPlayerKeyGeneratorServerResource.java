package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import java.io.IOException;

import org.restlet.data.MediaType;
import org.restlet.representation.StringRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.resources.FlowPlayerKeyGeneratorResource;

/**
 * Key of the web player used by the media browser. No key is generated: the answer is empty and
 * the player runs without one.
 */
public class FlowPlayerKeyGeneratorServerResource extends AbstractCDSServerResource implements FlowPlayerKeyGeneratorResource {

	@Override
	public StringRepresentation generate() throws IOException {
		return new StringRepresentation("", MediaType.TEXT_PLAIN);
	}
}

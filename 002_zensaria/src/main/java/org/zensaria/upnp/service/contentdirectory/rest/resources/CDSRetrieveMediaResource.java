/*
 * Restlet interface mapping GET to deliver, which returns a stream representation of the media and
 * may throw IOException.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources;

import java.io.IOException;

import org.restlet.representation.StreamRepresentation;
import org.restlet.resource.Get;

/**
 * REST API resource for media retrieval
 *
 */
public interface CDSRetrieveMediaResource {

	@Get("xml|json")
	public StreamRepresentation deliver() throws IOException;

}

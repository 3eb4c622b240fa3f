/*
 * Restlet interface mapping GET to generate, which returns a string representation and may throw
 * IOException.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources;

import java.io.IOException;

import org.restlet.representation.StringRepresentation;
import org.restlet.resource.Get;

public interface FlowPlayerKeyGeneratorResource {

	@Get
	public StringRepresentation generate() throws IOException;

}

/*
 * Restlet contract that loads status on GET and saves a submitted status on PUT, in XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.StatusRepresentation;

public interface StatusResource {

	@Get("xml|json")
	public StatusRepresentation load();

	@Put("xml|json")
	public ResultRepresentation save(StatusRepresentation status);
}

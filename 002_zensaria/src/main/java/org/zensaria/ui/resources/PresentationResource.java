/*
 * Restlet contract that loads presentation settings on GET and saves a submitted representation on
 * PUT, both in XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.PresentationRepresentation;

public interface PresentationResource {

	@Get("xml|json")
	public PresentationRepresentation load();

	@Put("xml|json")
	public ResultRepresentation save(PresentationRepresentation presentation);
}

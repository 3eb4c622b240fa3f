/*
 * Restlet contract that loads metadata settings on GET and saves them on PUT, in XML or JSON, with
 * save returning a result.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.MetadataRepresentation;

public interface MetadataResource {

	@Get("xml|json")
	public MetadataRepresentation load();

	@Put("xml|json")
	public ResultRepresentation save(MetadataRepresentation delivery);
}

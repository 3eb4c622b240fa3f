/*
 * Restlet contract for a GET ping that answers with a result representation.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.zensaria.restlet.ResultRepresentation;

public interface PingResource {
	@Get("xml|json")
	public ResultRepresentation ping();
}

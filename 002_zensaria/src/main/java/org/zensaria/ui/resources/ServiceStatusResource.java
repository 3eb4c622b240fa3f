/*
 * Restlet contract that returns service status on GET, as XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.zensaria.ui.representation.ServiceStatusRepresentation;

public interface ServiceStatusResource {
	@Get("xml|json")
	public ServiceStatusRepresentation load();
}

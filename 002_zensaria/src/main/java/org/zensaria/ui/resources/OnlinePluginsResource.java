/*
 * Restlet contract that returns the online plugins representation on GET, as XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.zensaria.ui.representation.OnlinePluginsRepresentation;

public interface OnlinePluginsResource {
	@Get("xml|json")
	public OnlinePluginsRepresentation load();
}

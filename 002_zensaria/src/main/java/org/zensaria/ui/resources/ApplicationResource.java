/*
 * Restlet contract that returns application details on GET, as XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.zensaria.ui.representation.ApplicationRepresentation;

public interface ApplicationResource {
	@Get("xml|json")
	public ApplicationRepresentation load();
}

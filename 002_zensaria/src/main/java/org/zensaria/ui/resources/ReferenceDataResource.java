/*
 * Restlet contract that returns reference data on GET, as XML or JSON, and offers no save.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.zensaria.ui.representation.ReferenceDataRepresentation;

public interface ReferenceDataResource {

	@Get("xml|json")
	public ReferenceDataRepresentation load();

}

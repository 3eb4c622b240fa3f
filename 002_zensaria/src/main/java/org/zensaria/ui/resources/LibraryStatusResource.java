/*
 * Restlet contract that returns library status on GET, as XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.zensaria.ui.representation.LibraryStatusRepresentation;

public interface LibraryStatusResource {
	@Get("xml|json")
	public LibraryStatusRepresentation load();
}

/*
 * Restlet contract that loads a repository representation on GET and saves one on PUT, in XML or
 * JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.RepositoryRepresentation;

public interface RepositoryResource {
	@Get("xml|json")
	public RepositoryRepresentation load();

	@Put("xml|json")
	public ResultRepresentation save(RepositoryRepresentation repository);
}

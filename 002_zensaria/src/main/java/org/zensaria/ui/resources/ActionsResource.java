/*
 * Restlet contract that runs a named action posted as XML or JSON and returns a result.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Post;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.ActionRepresentation;

public interface ActionsResource {

	@Post("xml|json")
	public ResultRepresentation execute(ActionRepresentation action);
}

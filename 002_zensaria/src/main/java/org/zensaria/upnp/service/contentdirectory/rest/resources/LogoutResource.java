/*
 * Restlet interface mapping POST to logout, returning a result as XML or JSON.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources;

import org.restlet.resource.Post;
import org.zensaria.restlet.ResultRepresentation;

public interface LogoutResource {

	@Post("xml|json")
	public ResultRepresentation logout();
}

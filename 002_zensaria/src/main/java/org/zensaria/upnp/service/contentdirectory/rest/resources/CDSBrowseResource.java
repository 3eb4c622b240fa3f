/*
 * Restlet annotated interface whose browse method answers GET requests with a browse result,
 * offered as XML or JSON.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources;

import org.restlet.resource.Get;
import org.zensaria.upnp.service.contentdirectory.rest.representation.BrowseContentDirectoryRepresentation;

/**
 * REST API resource for browsing
 *
 */
public interface CDSBrowseResource {

	@Get("xml|json")
	public BrowseContentDirectoryRepresentation browse();

}

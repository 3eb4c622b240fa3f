/*
 * Restlet interface mapping GET to search, whose result is offered as XML or JSON by content
 * negotiation.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources;

import org.restlet.resource.Get;
import org.zensaria.upnp.service.contentdirectory.rest.representation.SearchResultsRepresentation;

/**
 * REST API resource for searching
 *
 */
public interface CDSSearchResource {

	@Get("xml|json")
	public SearchResultsRepresentation search();

}

package org.zensaria.mediabrowser.rest.resources;

import java.io.IOException;

import org.restlet.representation.InputRepresentation;
import org.restlet.resource.Get;

/**
 * REST resource serving the static files of the media browser
 *
 */
public interface MediaBrowserResource {

	/**
	 * A plain GET with no variant declared; the representation carries the media type of the
	 * file.
	 */
	@Get
	public InputRepresentation deliver() throws IOException;

}

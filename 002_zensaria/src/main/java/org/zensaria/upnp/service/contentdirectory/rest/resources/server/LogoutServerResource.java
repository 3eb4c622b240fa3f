package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.upnp.service.contentdirectory.rest.resources.LogoutResource;

/**
 * Ends the session of the client whose authToken the request carries.
 */
public class LogoutServerResource extends AbstractRestrictedCDSServerResource implements LogoutResource {

	@Override
	public ResultRepresentation logout() {
		LoginServerResource.removeToken(getToken());
		return responseOk();
	}
}

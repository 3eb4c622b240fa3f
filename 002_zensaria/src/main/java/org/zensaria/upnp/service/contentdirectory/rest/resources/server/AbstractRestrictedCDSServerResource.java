package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import org.restlet.representation.Representation;
import org.restlet.resource.ResourceException;

/**
 * Abstract server resource specific for Content Directory Service that doesn't support authentication and therefore
 * should be protected by authentication token enforcement
 * 
 */
public abstract class AbstractRestrictedCDSServerResource extends AbstractCDSServerResource {

	private String authToken;

	@Override
	protected void doInit() throws ResourceException {
		super.doInit();

		// Read during init, before doConditionalHandle validates it.
		authToken = getRequestQueryParam("authToken");
	}

	@Override
	protected Representation doConditionalHandle() {
		if (isValidTokenNeeded()) {
			LoginServerResource.validateToken(authToken);
		}

		return super.doConditionalHandle();
	}

	/**
	 * Subclasses return false to skip token validation entirely.
	 */
	protected boolean isValidTokenNeeded() {
		return true;
	}

	protected String getToken() {
		return authToken;
	}
}

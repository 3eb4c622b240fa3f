/*
 * Variant of the application server resource whose includePersonalDetails override returns false
 * in every case.
 */
package org.zensaria.upnp.service.contentdirectory.rest.resources.server;

import org.zensaria.ui.resources.server.ApplicationServerResource;

public class CDSApplicationServerResource extends ApplicationServerResource {

	@Override
	protected boolean includePersonalDetails() {
		return false;
	}
}

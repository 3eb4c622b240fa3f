/*
 * Answers a ping with the standard OK result and no other work, so clients can check that the
 * server responds.
 */
package org.zensaria.ui.resources.server;

import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.resources.PingResource;

public class PingServerResource extends AbstractServerResource implements PingResource {

	@Override
	public ResultRepresentation ping() {
		return responseOk();
	}
}

/*
 * Restlet contract where PUT saves remote access settings and returns a result, and GET loads
 * them, both in XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.RemoteAccessRepresentation;

public interface RemoteAccessResource {

	@Put("xml|json")
	public ResultRepresentation save(RemoteAccessRepresentation remoteAccess);

	@Get("xml|json")
	public RemoteAccessRepresentation load();
}

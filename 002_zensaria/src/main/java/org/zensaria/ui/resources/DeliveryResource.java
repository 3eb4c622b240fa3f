/*
 * Restlet contract where PUT saves delivery settings and returns a result, and GET loads them,
 * both in XML or JSON.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.DeliveryRepresentation;

public interface DeliveryResource {

	@Put("xml|json")
	public ResultRepresentation save(DeliveryRepresentation delivery);

	@Get("xml|json")
	public DeliveryRepresentation load();
}

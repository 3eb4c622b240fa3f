/*
 * Restlet contract for console settings: GET loads them and PUT saves a submitted representation,
 * both as XML or JSON, and save returns a result.
 */
package org.zensaria.ui.resources;

import org.restlet.resource.Get;
import org.restlet.resource.Put;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.ConsoleSettingsRepresentation;

public interface ConsoleSettingsResource {

	@Get("xml|json")
	public ConsoleSettingsRepresentation load();

	@Put("xml|json")
	public ResultRepresentation save(ConsoleSettingsRepresentation consoleSettings);
}

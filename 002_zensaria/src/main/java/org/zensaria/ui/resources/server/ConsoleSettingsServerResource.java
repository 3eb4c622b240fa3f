/*
 * On GET, reads the console language, security PIN and update-check flag from Configuration into a
 * representation. On PUT, writes back only the fields that are non-null, so a partial body leaves
 * the other settings unchanged.
 */
package org.zensaria.ui.resources.server;

import org.zensaria.config.Configuration;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.restlet.ResultRepresentation;
import org.zensaria.ui.representation.ConsoleSettingsRepresentation;
import org.zensaria.ui.resources.ConsoleSettingsResource;

public class ConsoleSettingsServerResource extends AbstractServerResource implements ConsoleSettingsResource {
	@Override
	public ConsoleSettingsRepresentation load() {
		ConsoleSettingsRepresentation rep = new ConsoleSettingsRepresentation();
		rep.setLanguage(Configuration.getConsolePreferredLanguage());
		rep.setSecurityPin(Configuration.getConsoleSecurityPin());
		rep.setCheckForUpdates(Configuration.isConsoleCheckForUpdatesEnabled());
		return rep;
	}

	@Override
	public ResultRepresentation save(ConsoleSettingsRepresentation rep) {
		// Null means the field was not supplied. Each field is checked on its own, so a body
		// carrying only a language updates the language and leaves the PIN and the flag as they
		// were.
		if (rep.getLanguage() != null)
			Configuration.setConsolePreferredLanguage(rep.getLanguage());
		if (rep.getSecurityPin() != null)
			Configuration.setConsoleSecurityPin(rep.getSecurityPin());
		if (rep.getCheckForUpdates() != null)
			Configuration.setConsoleCheckForUpdatesEnabled(rep.getCheckForUpdates());
		return responseOk();
	}
}

/*
 * Lists each online URL extractor plugin known to AbstractOnlineItemParser as an OnlinePlugin
 * holding its name and version, in the order the parser's list returns them.
 */
package org.zensaria.ui.resources.server;

import org.zensaria.library.online.AbstractOnlineItemParser;
import org.zensaria.library.online.AbstractUrlExtractor;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.ui.representation.OnlinePlugin;
import org.zensaria.ui.representation.OnlinePluginsRepresentation;
import org.zensaria.ui.resources.OnlinePluginsResource;

public class OnlinePluginsServerResource extends AbstractServerResource implements OnlinePluginsResource {

	@Override
	public OnlinePluginsRepresentation load() {
		OnlinePluginsRepresentation rep = new OnlinePluginsRepresentation();
		for (AbstractUrlExtractor plugin : AbstractOnlineItemParser.getListOfPlugins()) {
			rep.getPlugins().add(new OnlinePlugin(plugin.getExtractorName(), plugin.getVersion()));
		}
		return rep;
	}

}

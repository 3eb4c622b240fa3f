/*
 * Routes management API requests by path to the server resource classes that handle them. Restlet
 * calls createInboundRoot to build the router. The router matches each request path against the
 * attached templates and hands the call to a new instance of the matching resource class.
 */
package org.zensaria.ui;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.routing.Router;
import org.zensaria.ui.resources.server.ActionsServerResource;
import org.zensaria.ui.resources.server.ApplicationServerResource;
import org.zensaria.ui.resources.server.ConsoleSettingsServerResource;
import org.zensaria.ui.resources.server.DeliveryServerResource;
import org.zensaria.ui.resources.server.LibraryStatusServerResource;
import org.zensaria.ui.resources.server.LicenseUploadServerResource;
import org.zensaria.ui.resources.server.MetadataServerResource;
import org.zensaria.ui.resources.server.OnlinePluginsServerResource;
import org.zensaria.ui.resources.server.OnlineRepositoriesImportExportServerResource;
import org.zensaria.ui.resources.server.PingServerResource;
import org.zensaria.ui.resources.server.PresentationServerResource;
import org.zensaria.ui.resources.server.ReferenceDataServerResource;
import org.zensaria.ui.resources.server.RemoteAccessServerResource;
import org.zensaria.ui.resources.server.RepositoryServerResource;
import org.zensaria.ui.resources.server.ServiceStatusServerResource;
import org.zensaria.ui.resources.server.StatusServerResource;

/**
 * Restlet application which handles management API requests
 */
public class ApiRestletApplication extends Application {

	/**
	 * This is a public path constant; none of the templates below include it, so they are relative
	 * to wherever the application is mounted.
	 */
	public static final String APP_CONTEXT = "/rest";

	/**
	 * Creates a root Router to dispatch call to server resources.
	 */
	@Override
	public Restlet createInboundRoot() {
		// The router is built on the application's context, so the routes and the resources they
		// create run within it.
		Router router = new Router(getContext());

		// Every template except /refdata/{name} is a literal path, so each one maps one fixed path
		// to one resource class.
		router.attach("/metadata", MetadataServerResource.class);
		router.attach("/delivery", DeliveryServerResource.class);
		// {name} captures one path segment. For example, /refdata/languages makes languages
		// available as the request attribute name.
		router.attach("/refdata/{name}", ReferenceDataServerResource.class);
		router.attach("/action", ActionsServerResource.class);
		router.attach("/library-status", LibraryStatusServerResource.class);
		router.attach("/repository", RepositoryServerResource.class);
		router.attach("/status", StatusServerResource.class);
		router.attach("/service-status", ServiceStatusServerResource.class);
		router.attach("/application", ApplicationServerResource.class);
		router.attach("/presentation", PresentationServerResource.class);
		router.attach("/console-settings", ConsoleSettingsServerResource.class);
		router.attach("/remote-access", RemoteAccessServerResource.class);
		router.attach("/license-upload", LicenseUploadServerResource.class);
		router.attach("/plugins", OnlinePluginsServerResource.class);
		router.attach("/ping", PingServerResource.class);
		// This template spans two path segments but is matched as one literal path, like the
		// others.
		router.attach("/import-export/online", OnlineRepositoriesImportExportServerResource.class);
		return router;
	}

}

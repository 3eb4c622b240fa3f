package org.zensaria.restlet;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.Server;
import org.restlet.data.Protocol;
import org.restlet.engine.Engine;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.zensaria.mediabrowser.rest.resources.server.MediaBrowserServerResource;
import org.zensaria.ui.ApiRestletApplication;
import org.zensaria.upnp.service.contentdirectory.rest.ContentDirectoryRestletApplication;

/**
 * Starts the REST servers. The console API runs on its own port; the remote API and the media
 * browser run on the port that is forwarded to the internet, so the console API never answers
 * there.
 */
public class RestletServer {

	private static final Logger log = LoggerFactory.getLogger(RestletServer.class);

	private static final int API_PORT = 23423;

	private static final int REMOTE_PORT = 23424;

	private static final String MEDIABROWSER_CONTEXT = "/mediabrowser";

	/**
	 * Starts both servers and returns; they run until the JVM exits. A server that cannot start
	 * fails with a RuntimeException.
	 */
	public static void runServer() {
		// Registered first so that all XML is written and read with Zensaria's aliases.
		Engine.getInstance().getRegisteredConverters().add(0, new ZensariaXstreamConverter());

		ApiRestletApplication api = new ApiRestletApplication();
		api.setStatusService(new ZensariaStatusService());
		Router apiRoot = new Router();
		apiRoot.setDefaultMatchingMode(Template.MODE_STARTS_WITH);
		apiRoot.attach(ApiRestletApplication.APP_CONTEXT, api);
		startServer(API_PORT, apiRoot);

		ContentDirectoryRestletApplication cds = new ContentDirectoryRestletApplication();
		cds.setStatusService(new ZensariaStatusService());
		Router remoteRoot = new Router();
		remoteRoot.setDefaultMatchingMode(Template.MODE_STARTS_WITH);
		remoteRoot.attach(ContentDirectoryRestletApplication.APP_CONTEXT, cds);
		remoteRoot.attach(MEDIABROWSER_CONTEXT, createMediaBrowserApplication());
		startServer(REMOTE_PORT, remoteRoot);
	}

	/**
	 * Every path under the media browser context goes to MediaBrowserServerResource. Its status
	 * service turns a missing file into 404.
	 */
	private static Application createMediaBrowserApplication() {
		Application mediaBrowser = new Application() {
			@Override
			public Restlet createInboundRoot() {
				Router router = new Router(getContext());
				router.setDefaultMatchingMode(Template.MODE_STARTS_WITH);
				router.attach("", MediaBrowserServerResource.class);
				return router;
			}
		};
		mediaBrowser.setStatusService(new ZensariaStatusService());
		return mediaBrowser;
	}

	private static void startServer(int port, Restlet root) {
		try {
			new Server(Protocol.HTTP, port, root).start();
			log.info(String.format("REST server listening on port %s", port));
		} catch (Exception e) {
			throw new RuntimeException(String.format("Cannot start REST server on port %s", port), e);
		}
	}
}

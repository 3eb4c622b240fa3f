/*
 * Builds the request pipeline for the content directory's REST interface. A router maps URL
 * templates to server resource classes, and an Encoder wraps the router so responses can be
 * compressed according to the encodings the client accepts.
 */
package org.zensaria.upnp.service.contentdirectory.rest;

import org.restlet.Application;
import org.restlet.Restlet;
import org.restlet.engine.application.Encoder;
import org.restlet.routing.Router;
import org.restlet.routing.Template;
import org.zensaria.ui.resources.server.PingServerResource;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.CDSApplicationServerResource;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.CDSBrowseServerResource;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.CDSRetrieveMediaServerResource;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.CDSSearchServerResource;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.FlowPlayerKeyGeneratorServerResource;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.LoginServerResource;
import org.zensaria.upnp.service.contentdirectory.rest.resources.server.LogoutServerResource;

public class ContentDirectoryRestletApplication extends Application {

    public static final String APP_CONTEXT = "/cds";

    @Override
    public Restlet createInboundRoot() {
        Router router = new Router(getContext());
        // Starts-with matching lets longer paths reach a route, e.g. "/resource/abc" is handled by
        // the "/resource" route; the browse and search routes still need each of their path
        // variables filled.
        router.setDefaultMatchingMode(Template.MODE_STARTS_WITH);
        // Attach the CDS handler
        router.attach("/browse/{profile}/{objectId}/{browseFlag}/{objectType}/{start}/{count}", CDSBrowseServerResource.class);
        router.attach("/search/{profile}/{fileType}/{term}/{start}/{count}", CDSSearchServerResource.class);
        router.attach("/resource", CDSRetrieveMediaServerResource.class);
        router.attach("/login", LoginServerResource.class);
        router.attach("/logout", LogoutServerResource.class);
        router.attach("/application", CDSApplicationServerResource.class);
        router.attach("/ping", PingServerResource.class);
        router.attach("/fp", FlowPlayerKeyGeneratorServerResource.class);

        // The encoder, not the router, is returned as the inbound root so it applies to every
        // route; returning the router directly would send every response uncompressed.
        Encoder encoder = new Encoder(getContext());
        encoder.setNext(router);

        // Return the encoder wrapping the router.
        return encoder;
    }
}

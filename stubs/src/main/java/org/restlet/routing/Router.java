// Stand-in for Restlet 2.x org.restlet.routing.Router (written from Zensaria's own calls; not the Restlet source).
package org.restlet.routing;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Status;
import org.restlet.resource.Finder;
import org.restlet.resource.ServerResource;

/**
 * Dispatches on the request's remaining path. Routes are tried in attach order; the first match
 * wins. Captured {name} values go into the request attributes. A Restlet target sees the path
 * left after the matched part. No match gives 404.
 */
public class Router extends Restlet {

    private static final class Route {
        final Template template;
        final Restlet target;

        Route(Template template, Restlet target) {
            this.template = template;
            this.target = target;
        }
    }

    private final List<Route> routes = new CopyOnWriteArrayList<Route>();
    private volatile int defaultMatchingMode = Template.MODE_EQUALS;

    public Router() {
        super();
    }

    public Router(Context context) {
        super(context);
    }

    /** A new instance of the resource class handles each matching request. */
    public void attach(String pathTemplate, Class<? extends ServerResource> targetClass) {
        attach(pathTemplate, new Finder(getContext(), targetClass));
    }

    public void attach(String pathTemplate, Restlet target) {
        attach(pathTemplate, target, defaultMatchingMode);
    }

    public void attach(String pathTemplate, Restlet target, int matchingMode) {
        routes.add(new Route(new Template(pathTemplate, matchingMode), target));
    }

    /** Applies to routes attached afterwards. */
    public void setDefaultMatchingMode(int defaultMatchingMode) {
        this.defaultMatchingMode = defaultMatchingMode;
    }

    @Override
    public void handle(Request request, Response response) {
        String remaining = request.getRemainingPath();
        if (remaining == null) {
            remaining = "";
        }
        for (Route route : routes) {
            int matched = route.template.parse(remaining, request.getAttributes());
            if (matched >= 0) {
                request.setRemainingPath(remaining.substring(matched));
                try {
                    route.target.handle(request, response);
                } finally {
                    request.setRemainingPath(remaining);
                }
                return;
            }
        }
        response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
    }
}

// Stand-in for Restlet 2.x org.restlet.Context (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/** Shared holder handed to routers and filters; carries nothing but attributes and a logger. */
public class Context {

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public static Logger getCurrentLogger() {
        return Logger.getLogger("org.restlet");
    }

    public Logger getLogger() {
        return getCurrentLogger();
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}

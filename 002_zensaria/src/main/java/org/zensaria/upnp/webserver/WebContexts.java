/*
 * Context path prefixes for each kind of UPnP web request; handlers pass them to
 * getRequestPathFields, and WebServer repeats them in its handler patterns.
 */
package org.zensaria.upnp.webserver;

public class WebContexts {
    public static final String DEVICE_DESCRIPTION = "/deviceDescription";
    public static final String SERVICE_DESCRIPTION = "/serviceDescription";
    public static final String SERVICE_CONTROL = "/serviceControl";
    public static final String SERVICE_EVENTING = "/serviceEventing";
    public static final String RESOURCE_RETRIEVAL = "/resource";
    public static final String UPNP_ICON = "/icon";
}

package org.zensaria.delivery;

import org.zensaria.upnp.Device;
import org.zensaria.upnp.webserver.WebServer;

/**
 * Information about the host generating URLs for media resources
 * 
 */
public class HostInfo {

    private String host;

    private Integer port;

    private String context;

    private URLParameters urlParameters;

    /**
     * Host, port and context path form the base of generated resource URLs. URL parameters stay
     * null with this constructor.
     */
    public HostInfo(String host, Integer port, String context) {
        this.host = host;
        this.port = port;
        this.context = context;
    }

    public HostInfo(String host, Integer port, String context, URLParameters authentication) {
        this(host, port, context);
        this.urlParameters = authentication;
    }

    /**
     * Default host info that is used when generating UPnP responses not related to a particular connected device
     */
    public static HostInfo defaultHostInfo() {
        // Uses the device bind address, the web server port and the "/resource" context, with no
        // URL parameters.
        return new HostInfo(Device.getInstance().getBindAddress().getHostAddress(), WebServer.WEBSERVER_PORT,
                "/resource");
    }

    public String getHost() {
        return host;
    }

    public Integer getPort() {
        return port;
    }

    public String getContext() {
        return context;
    }

    public URLParameters getURLParameters() {
        return urlParameters;
    }

}

/*
 * Runnable that marks one renderer found by an M-SEARCH response as available in RendererManager,
 * using the response's lifetime, description URL and server. Search responses carry no NTS, so
 * there is no unavailable case.
 */
package org.zensaria.upnp.discovery;

import org.zensaria.renderer.RendererManager;

public class RendererSearchResponseProcessor implements Runnable {

    private String deviceIPAddress;
	private String server;
	private int timeToKeep;
	private String deviceDescriptionURL;
	private String uuid;

    /**
     * The argument order differs from RendererAdvertisementProcessor: server comes before
     * timeToKeep here.
     */
    public RendererSearchResponseProcessor(String deviceIPAddress, String uuid, String server, int timeToKeep, String deviceDescriptionURL) {
        this.deviceIPAddress = deviceIPAddress;
        this.uuid = uuid;
        this.server = server;
        this.timeToKeep = timeToKeep;
        this.deviceDescriptionURL = deviceDescriptionURL;
    }

    public void run() {
      	RendererManager.getInstance().rendererAvailable(this.uuid, this.deviceIPAddress, this.timeToKeep, this.deviceDescriptionURL, this.server);
    }
}

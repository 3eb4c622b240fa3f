/*
 * Runnable that applies one renderer NOTIFY to RendererManager, marking the renderer available on
 * "ssdp:alive" and unavailable on "ssdp:byebye". The NTS comparison is exact and case-sensitive;
 * any other value is only logged at debug. Instances are created by DiscoverySSDPMessageListener
 * and run on ThreadExecutor.
 */
package org.zensaria.upnp.discovery;

import org.zensaria.renderer.RendererManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RendererAdvertisementProcessor implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(RendererAdvertisementProcessor.class);
    private String deviceIPAddress;
    private String nts;
    private int timeToKeep;
    private String deviceDescriptionURL;
	private String uuid;
	private String server;

    public RendererAdvertisementProcessor(String deviceIPAddress, String uuid, String nts, int timeToKeep, String deviceDescriptionURL, String server) {
    	this.deviceIPAddress = deviceIPAddress;
    	this.uuid = uuid;
        this.nts = nts;
        this.timeToKeep = timeToKeep;
        this.deviceDescriptionURL = deviceDescriptionURL;
        this.server = server;
    }

    public void run() {

        // Only the alive case uses the IP, lifetime, description URL and server; byebye needs just
        // the uuid.
        if (this.nts.equals("ssdp:alive"))
            RendererManager.getInstance().rendererAvailable(this.uuid, this.deviceIPAddress, this.timeToKeep, this.deviceDescriptionURL, this.server);
        else if (this.nts.equals("ssdp:byebye"))
            RendererManager.getInstance().rendererUnavailable(this.uuid);
        else
            log.debug(String.format("Invalid NTS in NOTIFY message: %s", new Object[] { this.nts }));
    }
}

/*
 * Implements WebGateway over UPnP Internet Gateway Device control. findRouter discovers gateways
 * on the local network and wraps the first one, and each mapping points the external port at this
 * host's bind address.
 */
package org.zensaria.upnp.service.contentdirectory.rest.access;

import java.io.IOException;

import net.sbbi.upnp.impls.InternetGatewayDevice;
import net.sbbi.upnp.messages.UPNPResponseException;

import org.zensaria.upnp.Device;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UPnPWebGateway implements WebGateway {

    private static final Logger log = LoggerFactory.getLogger(UPnPWebGateway.class);
    /**
     * Milliseconds passed to discovery, so findRouter can block for about 3 s.
     */
    private static final int DISCOVERY_TIMEOUT = 3000;
    private final InternetGatewayDevice device;

    private UPnPWebGateway(InternetGatewayDevice device) {
        this.device = device;
    }

    public static UPnPWebGateway findRouter() throws Exception {
        try {
            InternetGatewayDevice[] devices = InternetGatewayDevice.getDevices(DISCOVERY_TIMEOUT);

            // No gateway answering is a normal outcome that yields null, letting PortMapper fall
            // back to NAT-PMP; only IOException is rewrapped, and other exceptions pass through
            // unchanged.
            if ((devices == null) || (devices.length <= 0)) {
                return null;
            }
            InternetGatewayDevice device = devices[0];

            log.debug(String.format("Found a UPnP router device '%s'", device.getIGDRootDevice().getModelName()));

            return new UPnPWebGateway(devices[0]);
        } catch (IOException e) {
            throw new Exception(String.format("Could not find UPnP router because of an exception: %s", e.getMessage()), e);
        }
    }

    public void addPortMapping(int externalPort, int internalPort, int leaseDuration) throws Exception {
        String localAddress = Device.getInstance().getBindAddress().getHostAddress();
        log.debug(String.format("Adding/updating router port mapping (%s -> %s) for IP %s with lease of %s sec.", externalPort, internalPort, localAddress, leaseDuration));
        try {
            invokeAddPortMapping(externalPort, internalPort, localAddress, leaseDuration);
        } catch (UPNPResponseException e) {
            int errorCode = e.getDetailErrorCode();
            if (errorCode == 725) { // temp lease not accepted
                log.debug("Temporary lease rejected, trying permanent lease");
                // Retries with lease 0, which UPnP treats as a mapping with no expiry, then stops
                // the renewal scheduler since there is no lease left to renew; an error from this
                // retry propagates and the scheduler keeps running.
                invokeAddPortMapping(externalPort, internalPort, localAddress, 0);
                PortMapper.getInstance().shutdownLeaseRenewer();
            } else {
                throw e;
            }
        }
    }

    public void deletePortMapping(int externalPort, int internalPort) throws Exception {
        log.debug(String.format("Removing router port mapping (%s -> %s)", externalPort, internalPort));
        // UPnP identifies a mapping by remote host, external port and protocol, so internalPort is
        // not sent.
        this.device.deletePortMapping(null, externalPort, "TCP");
    }

    private void invokeAddPortMapping(int externalPort, int internalPort, String localAddress, int leaseDuration) throws UPNPResponseException, IOException {
        device.addPortMapping("Zensaria", null, internalPort, externalPort, localAddress, leaseDuration, "TCP");
    }
}

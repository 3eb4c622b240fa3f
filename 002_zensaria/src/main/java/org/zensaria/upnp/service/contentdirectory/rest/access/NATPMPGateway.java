/*
 * Implements WebGateway over NAT-PMP: each instance wraps one shared NatPmpDevice, and each
 * mapping request is queued on it and waited for before the method returns.
 */
package org.zensaria.upnp.service.contentdirectory.rest.access;

import com.hoodcomputing.natpmp.MapRequestMessage;
import com.hoodcomputing.natpmp.NatPmpDevice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NATPMPGateway implements WebGateway {

    private static final Logger log = LoggerFactory.getLogger(NATPMPGateway.class);
    private final NatPmpDevice device;
    /**
     * Created on the first findRouter call and kept for the life of the class; findRouter is
     * synchronized so two callers cannot both create one.
     */
    private static NatPmpDevice sharedDevice;

    private NATPMPGateway(NatPmpDevice device) {
        this.device = device;
    }

    /**
     * Performs no discovery of its own. Any exception from constructing the NatPmpDevice
     * propagates, so PortMapper moves on. Once constructed, the NatPmpDevice is reused by
     * later calls.
     */
    public static synchronized NATPMPGateway findRouter() throws Exception {
        if (sharedDevice == null) {
            sharedDevice = new NatPmpDevice(false);
        }
        return new NATPMPGateway(sharedDevice);
    }

    public void addPortMapping(int externalPort, int internalPort, int leaseDuration) throws Exception {
        log.debug(String.format("Adding/updating router port mapping (%s -> %s) with lease of %s sec.", externalPort, internalPort, leaseDuration));
        MapRequestMessage map = new MapRequestMessage(true, internalPort, externalPort, leaseDuration, null);
        device.enqueueMessage(map);

        // Blocks until the device's queue has drained, so the caller returns only after this
        // request has been processed.
        device.waitUntilQueueEmpty();
    }

    public void deletePortMapping(int externalPort, int internalPort) throws Exception {
        log.debug(String.format("Removing router port mapping (%s -> %s)", externalPort, internalPort));
        // A lease of 0 is how NAT-PMP asks the router to delete a mapping.
        MapRequestMessage map = new MapRequestMessage(true, internalPort, externalPort, 0L, null);
        device.enqueueMessage(map);

        device.waitUntilQueueEmpty();
    }
}

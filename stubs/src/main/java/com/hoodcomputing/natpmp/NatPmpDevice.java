// Stand-in for the NAT-PMP library com.hoodcomputing.natpmp.NatPmpDevice (written from Zensaria's own calls; not the library source).
package com.hoodcomputing.natpmp;

/**
 * NAT-PMP gateway. Gateway discovery is not provided by this stand-in: the constructor always
 * fails, so callers report that no router was found.
 */
public class NatPmpDevice {

    public NatPmpDevice(boolean shutdownHookEnabled) {
        throw new IllegalStateException("no NAT-PMP gateway");
    }

    public void enqueueMessage(MapRequestMessage message) {
        throw new IllegalStateException("no NAT-PMP gateway");
    }

    public void waitUntilQueueEmpty() {
        throw new IllegalStateException("no NAT-PMP gateway");
    }
}

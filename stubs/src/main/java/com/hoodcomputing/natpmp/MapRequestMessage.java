// Stand-in for the NAT-PMP library com.hoodcomputing.natpmp.MapRequestMessage (written from Zensaria's own calls; not the library source).
package com.hoodcomputing.natpmp;

/** A NAT-PMP port mapping request. No gateway is ever found (see NatPmpDevice), so none is sent and nothing is kept. */
public class MapRequestMessage {

    public MapRequestMessage(boolean tcp, int internalPort, int externalPort, long lifetimeSeconds, Object listener) {
    }
}

// Stand-in for the NAT-PMP library com.hoodcomputing.natpmp.MapRequestMessage (written from Zensaria's own calls; not the library source).
package com.hoodcomputing.natpmp;

/** A NAT-PMP port mapping request (holder only). */
public class MapRequestMessage {

    private final boolean tcp;
    private final int internalPort;
    private final int externalPort;
    private final long lifetimeSeconds;
    private final Object listener;

    public MapRequestMessage(boolean tcp, int internalPort, int externalPort, long lifetimeSeconds, Object listener) {
        this.tcp = tcp;
        this.internalPort = internalPort;
        this.externalPort = externalPort;
        this.lifetimeSeconds = lifetimeSeconds;
        this.listener = listener;
    }

    public boolean isTcp() {
        return tcp;
    }

    public int getInternalPort() {
        return internalPort;
    }

    public int getExternalPort() {
        return externalPort;
    }

    public long getLifetimeSeconds() {
        return lifetimeSeconds;
    }

    public Object getListener() {
        return listener;
    }
}

/*
 * Lets PortMapper drive UPnP and NAT-PMP routers alike: add or renew a port mapping, or delete
 * one.
 */
package org.zensaria.upnp.service.contentdirectory.rest.access;

public abstract interface WebGateway {
    public abstract void addPortMapping(int externalPort, int internalPort, int leaseDuration) throws Exception;

    public abstract void deletePortMapping(int externalPort, int internalPort) throws Exception;
}

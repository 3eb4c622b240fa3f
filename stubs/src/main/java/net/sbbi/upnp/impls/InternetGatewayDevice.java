// Stand-in for SBBI UPnP library net.sbbi.upnp.impls.InternetGatewayDevice (written from Zensaria's own calls; not the library source).
package net.sbbi.upnp.impls;

import java.io.IOException;

import net.sbbi.upnp.messages.UPNPResponseException;

/**
 * UPnP Internet Gateway Device. Router discovery is not provided by this stand-in: no gateway is
 * ever found, and the instance methods fail with IOException("no gateway").
 */
public class InternetGatewayDevice {

    /** Root device description of a gateway. */
    public static class RootDevice {
        public String getModelName() {
            return null;
        }
    }

    private InternetGatewayDevice() {
    }

    /** Always null: no gateway is discovered. */
    public static InternetGatewayDevice[] getDevices(int timeoutMs) throws IOException {
        return null;
    }

    public RootDevice getIGDRootDevice() throws IOException {
        throw new IOException("no gateway");
    }

    public boolean addPortMapping(String description, String remoteHost, int internalPort, int externalPort, String internalClient,
            int leaseSeconds, String protocol) throws UPNPResponseException, IOException {
        throw new IOException("no gateway");
    }

    public boolean deletePortMapping(String remoteHost, int externalPort, String protocol) throws UPNPResponseException, IOException {
        throw new IOException("no gateway");
    }
}

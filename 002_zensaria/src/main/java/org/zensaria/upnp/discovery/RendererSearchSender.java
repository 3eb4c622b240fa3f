/*
 * Actively searches for MediaRenderer:1 devices from the bound interface and feeds each valid
 * reply to RendererManager. searchForRenderers runs a RendererSearchWorker on a new thread and
 * waits for it. The worker opens a sending multicast socket, sends each built M-SEARCH message
 * searchSendCount times to the device's multicast group, then listens on the same socket until a
 * deadline of mx + 2 seconds. Each 200 reply with the right ST, a USN and a SERVER header is
 * queued as a RendererSearchResponseProcessor on ThreadExecutor, and the socket is stopped in a
 * finally block.
 */
package org.zensaria.upnp.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.http.HttpMessageParser;
import org.zensaria.upnp.protocol.ssdp.SSDPMessageBuilderFactory;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.NicIP;
import org.zensaria.util.ZensariaThreadFactory;
import org.zensaria.util.ThreadExecutor;

public class RendererSearchSender extends AbstractSSDPMessageListener {

    /**
     * MX in seconds: written into the search messages, and it sets the listening window.
     */
    private int mx;
    /**
     * How many times each message is repeated in one search, since UDP datagrams may be lost.
     */
    private int searchSendCount;

    public RendererSearchSender(int mx, int searchSendCount) {
        this.mx = mx;
        this.searchSendCount = searchSendCount;
    }

    /**
     * Blocks the caller until the worker has finished listening, so a call takes about mx + 2
     * seconds once messages are sent.
     */
    public void searchForRenderers() throws IOException {
        NicIP iface = getBoundNIC();
        log.info(String.format("Searching for Renderer devices"));
        Thread t = ZensariaThreadFactory.getInstance().newThread(new RendererSearchWorker(iface));
        t.start();
        try {
            t.join();
        } catch (InterruptedException ignore) {
            // Re-sets the interrupt flag so callers can still see it; the worker thread itself is
            // not stopped.
            Thread.currentThread().interrupt();
        }
        log.debug("Finished searching for Renderer devices");
    }

    private class RendererSearchWorker extends AbstractSSDPMessageListener implements Runnable {

        private NicIP multicastInterface;

        public RendererSearchWorker(NicIP multicastInterface) {
            this.multicastInterface = multicastInterface;
        }

        /**
         * An IOException from one search is logged as a warning and not rethrown to
         * searchForRenderers.
         */
        public void run() {
            try {
                sendSearchToSingleInterface(multicastInterface);
            } catch (IOException e) {
                log.warn(String.format("Search for Renderers using interface %s failed: %s", new Object[] { MultiCastUtils.getInterfaceName(multicastInterface.getNic()), e.getMessage() }));
            }
        }

        private void sendSearchToSingleInterface(NicIP multicastInterface) throws IOException {
            MulticastSocket socket = null;
            Device device = Device.getInstance();
            InetAddress address = multicastInterface.getIp();
            // With no IP on the interface nothing is sent and the worker ends at once.
            if (address != null)
            {
                try
                {
                    socket = MultiCastUtils.startMultiCastSocketForSending(multicastInterface.getNic(), address, 32);

                    if ((socket == null) || (!socket.isBound())) {
                        log.warn("Cannot multicast SSDP M-SEARCH message. Not connected to a socket.");
                        return;
                    }

                    log.debug(String.format("Multicasting SSDP M-SEARCH using interface %s and address %s, timeout = %s", new Object[] { MultiCastUtils.getInterfaceName(multicastInterface.getNic()), address.getHostAddress(), Integer.valueOf(socket.getSoTimeout()) }));
                    List<String> messages = SSDPMessageBuilderFactory.getInstance().getBuilder(SSDPMessageBuilderFactory.SSDPMessageType.SEARCH).generateSSDPMessages(RendererSearchSender.this.mx, "urn:schemas-upnp-org:device:MediaRenderer:1");

                    log.debug(String.format("Sending %s 'm-search' messages", new Object[] { Integer.valueOf(messages.size()) }));
                    for (String message : messages) {
                        for (int i = 0; i < RendererSearchSender.this.searchSendCount; i++) {
                            MultiCastUtils.send(message, socket, device.getMulticastGroupAddress());
                        }
                    }

                    // Two seconds beyond MX gives late replies time to arrive, e.g. mx 3 gives a
                    // 5-second window.
                    waitForResponses(socket, RendererSearchSender.this.mx + 2);
                } finally {
                    MultiCastUtils.stopMultiCastSocket(socket, device.getMulticastGroupAddress(), false);
                }
            }
        }

        /**
         * Computes the time left before each receive and uses it as the socket timeout, so no
         * single wait outlasts the deadline, e.g. with mx 5, after 4200 ms only 800 ms remain.
         */
        private void waitForResponses(MulticastSocket socket, int mx) {
            long startTime = System.currentTimeMillis();
            // Starts at 1 only so the loop is entered the first time.
            int remainingTimeout = 1;

            while (remainingTimeout > 0) {
                remainingTimeout = mx * 1000 - new Long(System.currentTimeMillis() - startTime).intValue();
                // The check also keeps setSoTimeout from receiving 0, which would mean wait
                // forever.
                if (remainingTimeout > 0) {
                    try
                    {
                        socket.setSoTimeout(remainingTimeout);
                        DatagramPacket receivedPacket = MultiCastUtils.receive(socket);

                        HttpResponse response = HttpMessageParser.parseHttpResponse(MultiCastUtils.getPacketData(receivedPacket));
                        if (response.getStatusLine().getStatusCode() == 200)
                            processSearchResponse(response, receivedPacket);
                        else {
                            log.debug("Received HTTP error " + response.getStatusLine().getStatusCode());
                        }
                    } catch (HttpException e) {
                        log.debug("Received message is not HTTP message");
                    }
                    catch (SocketTimeoutException e) {
                        // A timeout means the deadline was reached, so the loop ends; parse errors
                        // and other IO errors only skip that packet.
                        remainingTimeout = -1;
                    } catch (IOException e) {
                        log.debug("Cannot receive HTTP message: " + e.getMessage());
                    }
                }
            }
        }

        /**
         * Unlike a NOTIFY, a search reply without a SERVER header is dropped; LOCATION stays
         * optional and may pass on as null.
         */
        private void processSearchResponse(HttpResponse response, DatagramPacket receivedPacket) {
            Header headerCacheControl = response.getFirstHeader("CACHE-CONTROL");

            Header headerLocation = response.getFirstHeader("LOCATION");
            Header headerST = response.getFirstHeader("ST");
            Header headerSERVER = response.getFirstHeader("SERVER");
            Header headerUSN = response.getFirstHeader("USN");

            log.debug(String.format("Received search response: location: %s, st: %s", new Object[] { headerLocation != null ? headerLocation.getValue() : null,
                    headerST != null ? headerST.getValue() : null }));
            if ((headerST == null) || (!headerST.getValue().equals("urn:schemas-upnp-org:device:MediaRenderer:1")) || (headerUSN == null)
                    || (headerSERVER == null))
                return;
            try {
                String server = headerSERVER.getValue().trim();
                String deviceUuid = getDeviceUuidFromUSN(headerUSN.getValue());
                String descriptionURL = headerLocation != null ? headerLocation.getValue() : null;

                if (deviceUuid != null) {
                    int timeToKeep = HttpUtils.getMaxAgeFromHeader(headerCacheControl);
                    String deviceIP = getDeviceIPAddress(descriptionURL, receivedPacket.getSocketAddress());
                    if (log.isDebugEnabled())
                        log.debug(String.format("Received a valid M-SEARCH response from Renderer %s from address %s", new Object[] { deviceUuid,
                                deviceIP }));
                    // Registration runs on the executor so this receive loop can go back to
                    // reading replies.
                    ThreadExecutor.execute(new RendererSearchResponseProcessor(deviceIP, deviceUuid, server, timeToKeep, descriptionURL));
                } else {
                    log.warn(String.format("Provided USN value is invalid: %s. Will not process the search reply.", new Object[] { headerUSN.getValue() }));
                }
            } catch (NumberFormatException e) {
                log.warn(String.format("Invalid header value: %s. Will not respond to the request.", new Object[] { e.getMessage() }));
            }
        }
    }
}

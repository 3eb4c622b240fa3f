/*
 * Listens on the device's multicast group for SSDP datagrams and hands each valid request to
 * worker tasks on ThreadExecutor. run first retries until a listening socket opens, then receives
 * packets until stopWorker is called. Each packet is parsed as HTTP: an M-SEARCH for "*" becomes a
 * DiscoverySearchResponder that answers the searcher, and a NOTIFY for "*" from a MediaRenderer:1
 * becomes a RendererAdvertisementProcessor. run and stopWorker share the socket and the two
 * volatile control fields, so stopWorker can end a loop that is running on another thread.
 */
package org.zensaria.upnp.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.http.HttpMessageParser;
import org.zensaria.util.HttpUtils;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.NicIP;
import org.zensaria.util.ThreadExecutor;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverySSDPMessageListener extends AbstractSSDPMessageListener implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DiscoverySSDPMessageListener.class);
    /**
     * Set true once the socket is open; the receive loop runs only while it stays true, and
     * stopWorker clears it.
     */
    private volatile boolean workerRunning = false;
    /**
     * Each run call copies this value at start and leaves both loops once it changes, so a
     * stopWorker call ends that run even if a later run sets workerRunning true again.
     */
    private volatile int workerGeneration = 0;
    private MulticastSocket socket;
    /**
     * Lifetime passed unchanged to every DiscoverySearchResponder this listener creates.
     */
    private int advertisementDuration;

    public DiscoverySSDPMessageListener(int advertisementDuration) {
        this.advertisementDuration = advertisementDuration;
    }

    public void run() {
        // Captured once; comparing against it in both loop conditions is what lets stopWorker end
        // this particular run.
        int generation = workerGeneration;
        // Opening is retried once per second until it succeeds, so a missing interface delays
        // startup rather than ending the thread; it also ends if stopWorker runs in the meantime.
        while (workerRunning == false && generation == workerGeneration) {
            try {
                NicIP iface = getBoundNIC();
                socket = MultiCastUtils.startMultiCastSocketForListening(Device.getInstance().getMulticastGroupAddress(), iface.getNic(), 4);
                log.info(String.format("Starting DiscoverySSDPMessageListener using interface %s and address %s, timeout = %s", MultiCastUtils.getInterfaceName(iface.getNic()),
                        iface.getIp().getHostAddress(), Integer.valueOf(socket.getSoTimeout())));
                // Setting this only after the socket is open makes the first loop exit and the
                // receive loop start.
                workerRunning = true;
            } catch (IOException e) {
                log.error("Cannot open multicast socket,will try again", e);
                ThreadUtils.currentThreadSleep(1000);
            }
        }

        // Every exception is caught inside this loop, so only stopWorker (changing the generation
        // or clearing workerRunning) ends it.
        while (workerRunning && generation == workerGeneration) {
            try {
                listenForMulticastMessages();
            } catch (SocketTimeoutException ex) {
                log.debug("Socket timed out: " + ex.getMessage() + ", will try again");
            } catch (SocketException ex) {
                log.debug("Socket closed: " + ex.getMessage());
            } catch (IOException e) {
                log.warn("Problem during DiscoverySSDPMessageListener, will try again", e);
            } catch (Exception e) {
                log.error("Unexpected error during DiscoverySSDPMessageListener, will try again", e);
            }
        }

        log.info("Leaving DiscoverySSDPMessageListener");
    }

    /**
     * The generation is bumped before the socket is stopped, so when the blocked receive returns
     * or fails, the loop condition is already false and run exits.
     */
    public void stopWorker() {
        workerGeneration++;
        MultiCastUtils.stopMultiCastSocket(socket, Device.getInstance().getMulticastGroupAddress(), true);
        workerRunning = false;
    }

    /**
     * Blocks until one datagram arrives, then routes it by request line; packets that are not
     * HTTP/1.1, or use another method or a URI other than "*", are dropped with at most a debug
     * log.
     */
    protected void listenForMulticastMessages() throws IOException {
        // Wait until a datagram is received
        DatagramPacket receivedPacket = MultiCastUtils.receive(socket);
        try {
            HttpRequest request = HttpMessageParser.parseHttpRequest(MultiCastUtils.getPacketData(receivedPacket));
            if (request.getProtocolVersion().equals(HttpVersion.HTTP_1_1)) {
                if ((request.getRequestLine().getMethod().equals("M-SEARCH")) && (request.getRequestLine().getUri().equals("*"))) {
                    processSearchMessage(request, receivedPacket);
                } else if (((request.getRequestLine().getMethod().equals("NOTIFY")) && (request.getRequestLine().getUri().equals("*")))) {
                    processNotifyMessage(request, receivedPacket);
                }
            } else {
                log.debug("Received message is not HTTP 1.1");
            }
        } catch (HttpException e) {
            log.debug("Received message is not HTTP message");
            return;
        }
    }

    /**
     * The request needs MAN equal to "ssdp:discover" including its quotes, and a non-blank MX; ST
     * is optional here, but a null target makes the responder send nothing.
     */
    protected void processSearchMessage(HttpRequest request, DatagramPacket receivedPacket) {
        Header headerMAN = request.getFirstHeader("MAN");
        Header headerMX = request.getFirstHeader("MX");
        Header headerST = request.getFirstHeader("ST");

        if ((headerMAN == null) || (!headerMAN.getValue().equals("\"ssdp:discover\""))
                || ((headerMX == null) || (headerMX.getValue().trim().length() <= 0))) {
            log.debug("The message is not a valid M-SEARCH request");
            return;
        }

        try {
            // MX is the searcher's maximum wait in seconds, e.g. "MX: 3" gives 3; a non-numeric
            // value lands in the NumberFormatException handler and no reply is scheduled.
            int timeToRespond = Integer.valueOf(headerMX.getValue()).intValue();

            String searchTarget = null;
            if (headerST != null)
                searchTarget = headerST.getValue();
            if (log.isDebugEnabled())
                log.debug(String.format("Received a valid M-SEARCH message for search target %s from address %s", new Object[] { searchTarget,
                        receivedPacket.getSocketAddress().toString() }));
            // Replying runs on the executor because the responder sleeps for random delays, which
            // would otherwise stall this receive loop.
            ThreadExecutor.execute(new DiscoverySearchResponder(receivedPacket.getSocketAddress(), advertisementDuration, timeToRespond, searchTarget));
        } catch (NumberFormatException e) {
            log.warn(String.format("Provided MX value is invalid: %s. Will not respond to the request.", new Object[] { headerMX.getValue() }));
        }
    }

    /**
     * Only announcements whose NT is exactly "urn:schemas-upnp-org:device:MediaRenderer:1" and
     * that carry both USN and NTS are handled; any other NOTIFY is ignored without logging.
     */
    protected void processNotifyMessage(HttpRequest request, DatagramPacket receivedPacket) {
        Header headerCacheControl = request.getFirstHeader("CACHE-CONTROL");
        Header headerLocation = request.getFirstHeader("LOCATION");
        Header headerNT = request.getFirstHeader("NT");
        Header headerNTS = request.getFirstHeader("NTS");
        Header headerUSN = request.getFirstHeader("USN");
        Header headerSERVER = request.getFirstHeader("SERVER");

        // LOCATION and SERVER are optional, so their values may reach the processor as null.
        if ((headerNT != null) && (headerNT.getValue().equals("urn:schemas-upnp-org:device:MediaRenderer:1")) && (headerUSN != null)
                && (headerNTS != null)) {
            try {
                String nts = headerNTS.getValue().trim();
                String deviceUuid = getDeviceUuidFromUSN(headerUSN.getValue());
                String descriptionURL = headerLocation != null ? headerLocation.getValue() : null;
                String server = headerSERVER != null ? headerSERVER.getValue().trim() : null;

                // A USN from which getDeviceUuidFromUSN yields no uuid is logged and dropped.
                if (deviceUuid != null) {
                    int timeToKeep = HttpUtils.getMaxAgeFromHeader(headerCacheControl);
                    String deviceIP = getDeviceIPAddress(descriptionURL, receivedPacket.getSocketAddress());
                    if (log.isDebugEnabled())
                        log.debug(String.format("Received a valid NOTIFY (%s) message from Renderer %s from address %s", nts, deviceUuid, deviceIP));
                    // NTS is passed trimmed; the processor itself decides between alive, byebye
                    // and anything else.
                    ThreadExecutor.execute(new RendererAdvertisementProcessor(deviceIP, deviceUuid, nts, timeToKeep, descriptionURL, server));
                } else {
                    log.warn(String.format("Provided USN value is invalid: %s. Will not respond to the request.", new Object[] { headerUSN.getValue() }));
                }
            } catch (NumberFormatException e) {
                log.warn(String.format("Invalid header value: %s. Will not respond to the request.", new Object[] { e.getMessage() }));
            }
        }
    }
}

/*
 * Listens on the device's multicast group for SSDP M-SEARCH requests and answers each valid one by
 * starting a DiscoverySearchResponder on its own thread. run opens the multicast socket on the
 * device's bind address and loops over listenForMulticastMessages until stopWorker clears the flag
 * or an unexpected exception ends the loop. It then hands the socket to
 * MultiCastUtils.stopMultiCastSocket. Each datagram is parsed as an HTTP request and filtered by
 * version, method, URI, MAN and MX before a responder is spawned.
 */
package org.zensaria.upnp.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.http.HttpMessageParser;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.ZensariaThreadFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * UPnP Discovery M-SEARCH message listener. Listens on the multicast address for M-SEARCH requests and responds
 * accordingly.
 */
public class DiscoverySearchListener implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(DiscoverySearchListener.class);

	/** Maximum MX value honoured, as defined by UPnP Device Architecture 1.1. */
	private static final int MAX_TIME_TO_RESPOND = 5;

    private int advertisementDuration;
    private Device device;
    /**
     * Volatile so that a stopWorker call from another thread is seen by the loop in run; it starts
     * false so the loop is skipped entirely if the socket never opens.
     */
    private volatile boolean workerRunning = false;
    private MulticastSocket socket;

    public DiscoverySearchListener(int advertisementDuration, Device device) {
        this.advertisementDuration = advertisementDuration;
        this.device = device;
    }

    @Override
    public void run() {
        log.info(String.format("Starting DiscoverySearchListener using interface %s", Device.getInstance().getBindAddress().getHostAddress()));

        try {
            socket = MultiCastUtils.startMultiCastSocket(device.getMulticastGroupAddress(), Device.getInstance().getBindAddress());
            // Set only after the socket opens; on an IOException the flag stays false and run goes
            // straight to cleanup.
            workerRunning = true;
        } catch (IOException e) {
            log.error("Cannot open multicast socket", e);
        }

        while (workerRunning) {
            // Timeouts and other IO errors keep the loop alive so the flag is rechecked; any other
            // exception, such as a runtime error from parsing, clears the flag and ends the
            // thread.
            try {
                listenForMulticastMessages();
            } catch (SocketTimeoutException ex) {
                // regular timeout, ignoring
            } catch (IOException e) {
                log.warn("Problem during DiscoverySearchListener, will try again", e);
            } catch (Exception e) {
                log.error("Fatal error during DiscoverySearchListener, thread will exit", e);
                workerRunning = false;
            }
        }

        // Reached on every exit from the loop, whether by stopWorker, a fatal exception or a
        // failed socket open.
        MultiCastUtils.stopMultiCastSocket(socket, device.getMulticastGroupAddress());
        log.info("Leaving DiscoverySearchListener");
    }

    /**
     * Takes effect only when the loop next checks the flag, after the current receive returns or
     * times out.
     */
    public void stopWorker() {
        workerRunning = false;
    }

    /**
     * Listens and processes for M-SEARCH request that is sent to the multicast address.
     * 
     * @throws IOException
     */
    protected void listenForMulticastMessages() throws IOException {
    	DatagramPacket receivedPacket = MultiCastUtils.receive(socket);
        try {
        	// A datagram that cannot be parsed raises HttpException, caught at the end and logged
        	// at debug level.
        	HttpRequest request = HttpMessageParser.parseHttpRequest(MultiCastUtils.getPacketData(receivedPacket));

            if (request.getProtocolVersion().equals(HttpVersion.HTTP_1_1)) {
                // Other HTTP 1.1 messages, or M-SEARCH with a URI other than *, are dropped
                // without logging.
                if (request.getRequestLine().getMethod().equals("M-SEARCH") && request.getRequestLine().getUri().equals("*")) {
                    Header headerMAN = request.getFirstHeader("MAN");
                    Header headerMX = request.getFirstHeader("MX");
                    Header headerST = request.getFirstHeader("ST");

                    // MAN must match exactly, quotes included; MX must be non-blank; ST is
                    // optional.
                    if ((headerMAN != null) && (headerMAN.getValue().equals("\"ssdp:discover\"")) && (headerMX != null) && (headerMX.getValue().trim().length() > 0)) {
                        try {
                            // The untrimmed value is parsed, so " 3" fails and is logged like
                            // "abc"; a negative value is routed to the same handler. MX 120 is
                            // clamped to 5, while MX 3 stays 3.
                            int timeToRespond = Integer.valueOf(headerMX.getValue()).intValue();
                            if (timeToRespond < 0) {
                                throw new NumberFormatException();
                            }
                            if (timeToRespond > MAX_TIME_TO_RESPOND) {
                                timeToRespond = MAX_TIME_TO_RESPOND;
                            }
                            String searchTarget = headerST != null ? headerST.getValue() : null;
                            if (log.isDebugEnabled())
                                log.debug(String.format("Received a valid M-SEARCH message for search target %s from address %s", searchTarget, receivedPacket.getSocketAddress().toString()));

                            // One thread per accepted request lets the listener return to
                            // receiving at once; the responder gets the sender's address, the
                            // advertisement duration, the clamped MX and the possibly null search
                            // target.
                            Thread discoveryResponse = ZensariaThreadFactory.getInstance().newThread(new DiscoverySearchResponder(receivedPacket.getSocketAddress(), advertisementDuration, timeToRespond, searchTarget), "DiscoverySearchResponder", true);
                            discoveryResponse.start();
                        } catch (NumberFormatException e) {
                            log.warn(String.format("Provided MX value is invalid: %s. Will not respond to the request.", headerMX.getValue()));
                        }
                    } else {
                        log.debug("The message is not a valid M-SEARCH request");
                    }

                }
            } else {
                log.debug("Received message is not HTTP 1.1");
            }

        } catch (HttpException e) {
            // not an HTTP message, ignoring
        	log.debug("Received message is not HTTP message");
        }

    }

}

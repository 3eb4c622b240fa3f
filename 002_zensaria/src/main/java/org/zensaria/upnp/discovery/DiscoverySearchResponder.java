/*
 * Answers one SSDP M-SEARCH by sending the search-response messages built for its search target
 * back to the searcher's address over a new unicast socket. Each message is sent after its own
 * random delay, so the replies are spread across the wait the searcher asked for, capped at 120
 * seconds. The socket is closed after sending, whether or not sending succeeded.
 */
package org.zensaria.upnp.discovery;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.List;

import org.zensaria.upnp.protocol.ssdp.SSDPMessageBuilder;
import org.zensaria.upnp.protocol.ssdp.SearchResponseMessageBuilder;
import org.zensaria.util.MultiCastUtils;
import org.zensaria.util.NumberUtils;
import org.zensaria.util.ThreadUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiscoverySearchResponder implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(DiscoverySearchResponder.class);
    private static final int MAX_MX = 120;
    private int advertisementDuration;
    private SocketAddress sourceAddress;
    private int timeToRespond;
    private String searchTarget;

    public DiscoverySearchResponder(SocketAddress sourceAddress, int advertisementDuration, int timeToRespond, String searchTarget) {
        this.advertisementDuration = advertisementDuration;
        this.sourceAddress = sourceAddress;
        this.timeToRespond = timeToRespond;
        this.searchTarget = searchTarget;
    }

    public void run() {
        // An MX below 1 or a missing ST means no reply is built or sent.
        if ((timeToRespond < 1) || (searchTarget == null)) {
            return;
        }

        List<String> messages = generateMessages();
        // An empty message list also sends nothing, which keeps getTimeToRespond from dividing by
        // zero.
        if (messages.size() > 0) {
            log.debug(String.format("Sending %s M-SEARCH response message(s) to %s", new Object[] { Integer.valueOf(messages.size()), sourceAddress }));
            sendReply(messages);
        }
    }

    protected List<String> generateMessages() {
        SSDPMessageBuilder builder = new SearchResponseMessageBuilder();
        return builder.generateSSDPMessages(advertisementDuration, searchTarget);
    }

    private void sendReply(List<String> messages) {
        DatagramSocket socket = null;
        // Computed before the socket opens; this also clamps the timeToRespond field to 120.
        int messageTimeout = getTimeToRespond(messages);
        try {
            socket = MultiCastUtils.startUniCastSocket();
            if ((socket != null) && (socket.isBound())) {
                for (String message : messages) {
                    // Each delay is drawn from 0 to messageTimeout seconds in milliseconds, e.g.
                    // MX 5 with 2 messages gives 5 / 2 = 2, so each delay falls within 0 to 2000
                    // ms.
                    ThreadUtils.currentThreadSleep(NumberUtils.getRandomInInterval(0, messageTimeout * 1000));
                    MultiCastUtils.send(message, socket, sourceAddress);
                }
            } else {
                log.warn("Cannot respond to SSDP M-SEARCH message. Not connected to a socket.");
            }
        } catch (SocketTimeoutException ex) {
            log.debug("Socket timed out: " + ex.getMessage() + ", response will not be sent");
        } catch (IOException e) {
            log.warn("Problem during DiscoverySearchResponder, response will not be sent", e);
        } catch (Exception e) {
            log.error("Fatal error during DiscoverySearchResponder, response will not be sent", e);
        } finally {
            if (socket != null)
                socket.close();
        }
    }

    /**
     * Splits the capped MX evenly across the messages with integer division, e.g. MX 200 is
     * clamped to 120, and with 3 messages each gets 40; MX 1 with 3 messages gives 0, so no delay
     * is spread.
     */
    private int getTimeToRespond(List<String> messages) {
        if (timeToRespond > 120)
            timeToRespond = 120;
        int mx = timeToRespond / messages.size();
        return mx;
    }
}

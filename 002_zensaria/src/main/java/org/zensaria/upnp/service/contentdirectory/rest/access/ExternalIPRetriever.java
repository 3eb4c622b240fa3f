/*
 * Asks a remote web service for this machine's public address and turns the returned text into an
 * InetAddress.
 */
package org.zensaria.upnp.service.contentdirectory.rest.access;

import java.io.IOException;
import java.net.InetAddress;

import org.zensaria.util.HttpClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalIPRetriever {
    private static final String API_URL = "https://lb.media-server.example/ws/extip";
    private static final Logger log = LoggerFactory.getLogger(ExternalIPRetriever.class);

    public static InetAddress getExternalIP() throws IOException {
        log.debug("Retrieving external IP address");

        String ip = HttpClient.retrieveTextFileFromURL(API_URL, "UTF-8");
        log.debug("Found external IP address: " + ip);

        // getByName accepts a literal address without a lookup; text it cannot resolve raises
        // UnknownHostException, which is an IOException.
        return InetAddress.getByName(ip);
    }
}

package org.zensaria.upnp.protocol.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequestFactory;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The universal version of connection that can accept both http and UPnP specific connections
 * 
 */
public class UniversalHttpServerConnection extends DefaultHttpServerConnection {
    private static final Logger log = LoggerFactory.getLogger(UniversalHttpServerConnection.class);
    private String connectionId;
    /**
     * The last entity sent is kept so that closeEntityStream can close its content stream.
     */
    private HttpEntity streamedEntity;

    public UniversalHttpServerConnection(String connectionId) {
        this.connectionId = connectionId;
        log.trace(String.format("Initializing connection %s", new Object[] { connectionId }));
    }

    protected HttpRequestFactory createHttpRequestFactory() {
        return new UniversalHttpRequestFactory();
    }

    /**
     * Requires a bound socket, since it reads the remote address from it.
     */
    public String getSocketAddress() {
        return getSocket().getRemoteSocketAddress().toString();
    }

    @Override
    public void sendResponseEntity(HttpResponse response) throws HttpException, IOException {
        if ((response.getEntity() != null) && (response.getEntity() != null)) {
            // Overwrites any entity kept from an earlier response on this connection.
            streamedEntity = response.getEntity();
        }
        super.sendResponseEntity(response);
    }

    /**
     * Called once we're done to prevent orphaning streams that don't get read to the end. This will normally occur when
     * stream body isn't requested (head, 404 etc.)
     */
    public void closeEntityStream() {
        try {
            if ((streamedEntity != null) && (streamedEntity.getContent() != null)) {
                log.trace(String.format("Closing input stream for connection %s", new Object[] { connectionId }));
                streamedEntity.getContent().close();
                // The field is cleared only after a successful close. After an IOException the
                // entity is kept.
                streamedEntity = null;
            }
        } catch (IOException e) {
            log.warn(String.format("Cannot close input stream for connection %s: %s", new Object[] { connectionId, e.getMessage() }));
        }
    }
}

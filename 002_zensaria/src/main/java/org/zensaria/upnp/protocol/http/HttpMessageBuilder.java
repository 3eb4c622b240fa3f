package org.zensaria.upnp.protocol.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.io.HttpRequestWriter;
import org.apache.http.impl.io.HttpResponseWriter;
import org.apache.http.io.HttpMessageWriter;
import org.apache.http.io.SessionOutputBuffer;
import org.apache.http.message.BasicLineFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds or serializes Http messages from <code>HttpRequest</code> and <code>HttpResponse</code> objects
 * 
 */
public class HttpMessageBuilder {
    private static final Logger log = LoggerFactory.getLogger(HttpMessageBuilder.class);

    /**
     * Serialize the specified HTTP request into a text message
     * 
     * @param request
     * @return a text message containing the HTTP message serialized from the specified request object
     */
    public static String transformToString(HttpRequest request) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
        // The buffer holds written bytes until flushed. Without the flush below, the stream could
        // be empty.
        SessionOutputBuffer outbuffer = new StreamSessionOutputBuffer(stream, 1024);
        HttpMessageWriter requestWriter = new HttpRequestWriter(outbuffer, new BasicLineFormatter(), null);
        try {
            requestWriter.write(request);
            outbuffer.flush();
            // The bytes are decoded with the platform default charset.
            return stream.toString();
        } catch (Exception e) {
            log.error("Error during generating HTTP request message", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        // Returns null on any serialization failure.
        return null;
    }

    /**
     * Serialize the specified HTTP response into a text message
     * 
     * @param response
     * @return a text message containing the HTTP message serialized from the specified response object
     */
    public static String transformToString(HttpResponse response) {
        // Same as the request version: only the status line and headers are written.
        ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
        SessionOutputBuffer outbuffer = new StreamSessionOutputBuffer(stream, 1024);
        HttpMessageWriter responseWriter = new HttpResponseWriter(outbuffer, new BasicLineFormatter(), null);
        try {
            responseWriter.write(response);
            outbuffer.flush();
            return stream.toString();
        } catch (Exception e) {
            log.error("Error during generating HTTP response message", e);
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
        // Returns null on any serialization failure.
        return null;
    }
}

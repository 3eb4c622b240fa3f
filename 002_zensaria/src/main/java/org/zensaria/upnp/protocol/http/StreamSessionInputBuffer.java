package org.zensaria.upnp.protocol.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.params.BasicHttpParams;

/**
 * Stream version of the http buffer used to parse user requests from the stream
 * 
 */
public class StreamSessionInputBuffer extends AbstractSessionInputBuffer {
    public StreamSessionInputBuffer(InputStream stream, int bufferSize) {
        init(stream, bufferSize, new BasicHttpParams());
    }

    /**
     * Always true because the stream is read in full without waiting, so the parser never blocks
     * on availability.
     */
    public boolean isDataAvailable(int timeout) throws IOException {
        return true;
    }
}

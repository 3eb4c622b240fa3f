/*
 * Wraps any OutputStream as an HttpCore session output buffer, so HTTP messages can be written to
 * arbitrary streams.
 */
package org.zensaria.upnp.protocol.http;

import java.io.OutputStream;

import org.apache.http.impl.io.AbstractSessionOutputBuffer;
import org.apache.http.params.BasicHttpParams;

public class StreamSessionOutputBuffer extends AbstractSessionOutputBuffer {
    public StreamSessionOutputBuffer(OutputStream ostream, int buffersize) {
	super();
	// Empty BasicHttpParams means no custom settings are supplied to the buffer.
	init(ostream, buffersize, new BasicHttpParams());
    }
}

// Stand-in for Restlet 2.x org.restlet.representation.ByteArrayRepresentation (written from Zensaria's own calls; not the Restlet source).
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.restlet.data.MediaType;

/** A re-readable representation over bytes held in memory (used for buffered bodies). */
public class ByteArrayRepresentation extends Representation {

    private final byte[] bytes;

    public ByteArrayRepresentation(byte[] bytes, MediaType mediaType) {
        super(mediaType);
        this.bytes = bytes == null ? new byte[0] : bytes;
        setSize(this.bytes.length);
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    public InputStream getStream() throws IOException {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        outputStream.write(bytes);
    }
}

// Stand-in for Restlet 2.x org.restlet.representation.InputRepresentation (written from Zensaria's own calls; not the Restlet source).
package org.restlet.representation;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.restlet.data.MediaType;
import org.restlet.engine.io.BioUtils;

/** A one-shot representation over an input stream (not buffered). */
public class InputRepresentation extends StreamRepresentation {

    private volatile InputStream stream;

    public InputRepresentation(InputStream inputStream) {
        this(inputStream, null, -1);
    }

    public InputRepresentation(InputStream inputStream, MediaType mediaType) {
        this(inputStream, mediaType, -1);
    }

    public InputRepresentation(InputStream inputStream, MediaType mediaType, long expectedSize) {
        super(mediaType);
        setSize(expectedSize);
        setTransient(true);
        this.stream = inputStream;
        setAvailable(inputStream != null);
    }

    @Override
    public InputStream getStream() throws IOException {
        return stream;
    }

    /** Copies the stream to the output and closes the stream. */
    @Override
    public void write(OutputStream outputStream) throws IOException {
        BioUtils.copy(stream, outputStream);
    }

    @Override
    public void release() {
        InputStream s = stream;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing more to free
            }
        }
        super.release();
    }
}

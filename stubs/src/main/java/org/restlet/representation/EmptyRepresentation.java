// Stand-in for Restlet 2.x org.restlet.representation.EmptyRepresentation (written from Zensaria's own calls; not the Restlet source).
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An entity with no content. */
public class EmptyRepresentation extends Representation {

    public EmptyRepresentation() {
        setSize(0);
        setAvailable(false);
    }

    @Override
    public InputStream getStream() throws IOException {
        return new ByteArrayInputStream(new byte[0]);
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        // nothing to write
    }
}

// Stand-in for Restlet 2.x org.restlet.representation.StreamRepresentation (written from Zensaria's own calls; not the Restlet source).
package org.restlet.representation;

import org.restlet.data.MediaType;

/** Base for representations whose content is a byte stream. */
public abstract class StreamRepresentation extends Representation {

    public StreamRepresentation(MediaType mediaType) {
        super(mediaType);
    }
}

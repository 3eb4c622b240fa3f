// Stand-in for Restlet 2.x org.restlet.engine.converter.ConverterHelper (written from Zensaria's own calls; not the Restlet source).
package org.restlet.engine.converter;

import java.io.IOException;

import org.restlet.data.MediaType;
import org.restlet.representation.Representation;
import org.restlet.resource.Resource;

/** Converts between Java objects and representations of some media types. */
public abstract class ConverterHelper {

    /** Whether this converter reads and writes the media type. */
    public abstract boolean handles(MediaType mediaType);

    public abstract <T> T toObject(Representation source, Class<T> target, Resource resource) throws IOException;

    public abstract Representation toRepresentation(Object source, MediaType target) throws IOException;
}

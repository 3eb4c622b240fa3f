// Stand-in for Restlet 2.x org.restlet.ext.xstream.XstreamConverter (written from Zensaria's own calls; not the Restlet source).
package org.restlet.ext.xstream;

import java.io.IOException;

import org.restlet.data.MediaType;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.representation.Representation;
import org.restlet.resource.Resource;

/**
 * Object/XML converter (application/xml, text/xml and +xml types). Subclasses customise the
 * XStream setup by returning their own representations from the two create methods.
 */
public class XstreamConverter extends ConverterHelper {

    protected <T> XstreamRepresentation<T> create(MediaType mediaType, T source) {
        return new XstreamRepresentation<T>(mediaType, source);
    }

    protected <T> XstreamRepresentation<T> create(Representation source) {
        return new XstreamRepresentation<T>(source);
    }

    @Override
    public boolean handles(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        String n = mediaType.getBaseName();
        return n.equals("application/xml") || n.equals("text/xml") || n.endsWith("+xml");
    }

    /** Parses the source; null for no source. Failures, including a wrong type, are IOExceptions. */
    @Override
    public <T> T toObject(Representation source, Class<T> target, Resource resource) throws IOException {
        if (source == null) {
            return null;
        }
        XstreamRepresentation<T> rep = create(source);
        Object object = rep.getObject();
        if (target == null || object == null) {
            @SuppressWarnings("unchecked")
            T t = (T) object;
            return t;
        }
        try {
            return target.cast(object);
        } catch (ClassCastException e) {
            throw new IOException("XML holds a " + object.getClass().getName() + ", not a " + target.getName(), e);
        }
    }

    @Override
    public Representation toRepresentation(Object source, MediaType target) {
        return create(target != null ? target : MediaType.APPLICATION_XML, source);
    }
}

// Stand-in for Restlet 2.x org.restlet.engine.Engine (written from Zensaria's own calls; not the Restlet source).
package org.restlet.engine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.data.MediaType;
import org.restlet.engine.converter.ConverterHelper;
import org.restlet.ext.xstream.XstreamConverter;

/** Process-wide registry; holds the object/representation converters (index 0 preferred). */
public class Engine {

    private static final Engine INSTANCE = new Engine();

    private final List<ConverterHelper> registeredConverters = new CopyOnWriteArrayList<ConverterHelper>();

    private Engine() {
        registeredConverters.add(new XstreamConverter());
    }

    public static Engine getInstance() {
        return INSTANCE;
    }

    /** Mutable; callers add their own converters at index 0 to take precedence. */
    public List<ConverterHelper> getRegisteredConverters() {
        return registeredConverters;
    }

    /** The first registered converter that handles the media type, or null. */
    public ConverterHelper findConverter(MediaType mediaType) {
        if (mediaType == null) {
            return null;
        }
        for (ConverterHelper c : registeredConverters) {
            if (c.handles(mediaType)) {
                return c;
            }
        }
        return null;
    }
}

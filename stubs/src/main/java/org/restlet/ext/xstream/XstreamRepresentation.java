// Stand-in for Restlet 2.x org.restlet.ext.xstream.XstreamRepresentation (written from Zensaria's own calls; not the Restlet source).
package org.restlet.ext.xstream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * XML representation of an object through XStream. Holds either the object (for writing) or a
 * source representation (for reading with {@link #getObject()}). A fresh XStream from
 * {@link #createXstream(MediaType)} is used for every write and read.
 */
public class XstreamRepresentation<T> extends Representation {

    private T object;
    private final Representation source;

    public XstreamRepresentation(T object) {
        this(MediaType.APPLICATION_XML, object);
    }

    public XstreamRepresentation(MediaType mediaType, T object) {
        super(mediaType != null ? mediaType : MediaType.APPLICATION_XML);
        this.object = object;
        this.source = null;
        setCharacterSet(CharacterSet.UTF_8);
    }

    public XstreamRepresentation(Representation source) {
        super(source != null && source.getMediaType() != null ? source.getMediaType() : MediaType.APPLICATION_XML);
        this.source = source;
        setCharacterSet(source != null && source.getCharacterSet() != null ? source.getCharacterSet() : CharacterSet.UTF_8);
    }

    /** A new XStream (DOM driver, UTF-8) with annotations auto-detected and no own permissions. */
    protected XStream createXstream(MediaType mediaType) {
        XStream xstream = new XStream(new DomDriver("UTF-8"));
        xstream.autodetectAnnotations(true);
        return xstream;
    }

    private CharacterSet charsetOrUtf8() {
        CharacterSet cs = getCharacterSet();
        return cs != null ? cs : CharacterSet.UTF_8;
    }

    /** The object; parsed from the source representation on first use. */
    @SuppressWarnings("unchecked")
    public T getObject() throws IOException {
        if (object == null && source != null) {
            InputStream in = source.getStream();
            if (in == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(in, charsetOrUtf8().toCharset())) {
                object = (T) createXstream(getMediaType()).fromXML(reader);
            } catch (XStreamException e) {
                throw new IOException("Cannot read XML: " + e.getMessage(), e);
            }
        }
        return object;
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        T o = getObject();
        Writer writer = new OutputStreamWriter(outputStream, charsetOrUtf8().toCharset());
        try {
            createXstream(getMediaType()).toXML(o, writer);
        } catch (XStreamException e) {
            throw new IOException("Cannot write XML: " + e.getMessage(), e);
        }
        writer.flush();
    }

    @Override
    public InputStream getStream() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        write(bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }
}

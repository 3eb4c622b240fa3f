// Stand-in for Restlet 2.x org.restlet.ext.gson.GsonRepresentation (written from Zensaria's own calls; not the Restlet source).
package org.restlet.ext.gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;
import org.restlet.representation.Representation;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/** JSON representation of an object through Gson (UTF-8, application/json). */
public class GsonRepresentation<T> extends Representation {

    private T object;
    private final Class<T> objectClass;
    private final Representation source;

    public GsonRepresentation(T object) {
        this(MediaType.APPLICATION_JSON, object);
    }

    public GsonRepresentation(MediaType mediaType, T object) {
        super(mediaType != null ? mediaType : MediaType.APPLICATION_JSON);
        this.object = object;
        this.objectClass = null;
        this.source = null;
        setCharacterSet(CharacterSet.UTF_8);
    }

    public GsonRepresentation(Representation source, Class<T> objectClass) {
        super(MediaType.APPLICATION_JSON);
        this.source = source;
        this.objectClass = objectClass;
        setCharacterSet(source != null && source.getCharacterSet() != null ? source.getCharacterSet() : CharacterSet.UTF_8);
    }

    protected Gson createGson() {
        return new Gson();
    }

    /** The object; parsed from the source representation on first use. */
    public T getObject() throws IOException {
        if (object == null && source != null) {
            InputStream in = source.getStream();
            if (in == null) {
                return null;
            }
            try (Reader reader = new InputStreamReader(in, charset())) {
                object = createGson().fromJson(reader, objectClass);
            } catch (JsonParseException e) {
                throw new IOException("Cannot read JSON: " + e.getMessage(), e);
            }
        }
        return object;
    }

    private byte[] bytes() throws IOException {
        return createGson().toJson(getObject()).getBytes(charset());
    }

    @Override
    public InputStream getStream() throws IOException {
        return new ByteArrayInputStream(bytes());
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        outputStream.write(bytes());
    }
}

// Stand-in for Restlet 2.x org.restlet.representation.StringRepresentation (written from Zensaria's own calls; not the Restlet source).
package org.restlet.representation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.restlet.data.CharacterSet;
import org.restlet.data.MediaType;

/** Text held in memory; text/plain and UTF-8 unless told otherwise. */
public class StringRepresentation extends Representation {

    private final String text;

    public StringRepresentation(CharSequence text) {
        this(text, MediaType.TEXT_PLAIN);
    }

    public StringRepresentation(CharSequence text, MediaType mediaType) {
        this(text, mediaType, CharacterSet.UTF_8);
    }

    public StringRepresentation(CharSequence text, MediaType mediaType, CharacterSet characterSet) {
        super(mediaType);
        this.text = text == null ? null : text.toString();
        setCharacterSet(characterSet);
        setSize(this.text == null ? 0 : bytes().length);
    }

    private byte[] bytes() {
        return text == null ? new byte[0] : text.getBytes(charset());
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public InputStream getStream() throws IOException {
        return new ByteArrayInputStream(bytes());
    }

    @Override
    public void write(OutputStream outputStream) throws IOException {
        outputStream.write(bytes());
    }

    @Override
    public String toString() {
        return text;
    }
}

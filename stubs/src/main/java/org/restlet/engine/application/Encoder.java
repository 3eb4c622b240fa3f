// Stand-in for Restlet 2.x org.restlet.engine.application.Encoder (written from Zensaria's own calls; not the Restlet source).
package org.restlet.engine.application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.restlet.Context;
import org.restlet.Message;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.Restlet;
import org.restlet.data.Encoding;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;
import org.restlet.representation.StreamRepresentation;

/**
 * Filter that gzips textual response entities (text/*, XML, JSON, JavaScript) when the request's
 * Accept-Encoding allows gzip. Streams (media), ranged entities and 206 answers pass unchanged.
 */
public class Encoder extends Restlet {

    private volatile Restlet next;

    public Encoder(Context context) {
        super(context);
    }

    public Restlet getNext() {
        return next;
    }

    public void setNext(Restlet next) {
        this.next = next;
    }

    @Override
    public void handle(Request request, Response response) {
        Restlet n = next;
        if (n == null) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return;
        }
        n.handle(request, response);
        Representation entity = response.getEntity();
        if (entity != null && acceptsGzip(request) && isTextual(entity.getMediaType()) && entity.getRange() == null
                && !Status.SUCCESS_PARTIAL_CONTENT.equals(response.getStatus()) && entity.getEncodings().isEmpty()
                && !(entity instanceof StreamRepresentation) && !(entity instanceof InputRepresentation) && !entity.isTransient()) {
            response.setEntity(new GzipRepresentation(entity));
        }
    }

    private static boolean acceptsGzip(Request request) {
        // Gzip acceptance is read from the raw Accept-Encoding headers in the request attributes,
        // not from ClientInfo accepted encodings as in Restlet. A request without that header Form
        // is never compressed.
        Object headers = request.getAttributes().get(Message.HEADERS_ATTRIBUTE);
        if (!(headers instanceof Form)) {
            return false;
        }
        for (String value : ((Form) headers).getValuesList("Accept-Encoding", true)) {
            for (String part : value.split(",")) {
                String[] bits = part.trim().toLowerCase(Locale.ROOT).split(";");
                if (bits[0].trim().equals("gzip") || bits[0].trim().equals("x-gzip")) {
                    boolean refused = bits.length > 1 && bits[1].trim().replace(" ", "").matches("q=0(\\.0*)?");
                    if (!refused) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isTextual(MediaType mt) {
        if (mt == null) {
            return false;
        }
        String n = mt.getBaseName();
        return n.startsWith("text/") || n.equals("application/xml") || n.equals("application/json") || n.equals("application/javascript")
                || n.endsWith("+xml");
    }

    /** Wraps an entity, compressing it with gzip while it is written. */
    private static final class GzipRepresentation extends Representation {
        private final Representation wrapped;

        GzipRepresentation(Representation wrapped) {
            super(wrapped.getMediaType());
            this.wrapped = wrapped;
            setCharacterSet(wrapped.getCharacterSet());
            setTag(wrapped.getTag());
            setExpirationDate(wrapped.getExpirationDate());
            getEncodings().add(Encoding.GZIP);
            setSize(-1);
        }

        @Override
        public InputStream getStream() throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            write(bos);
            return new ByteArrayInputStream(bos.toByteArray());
        }

        @Override
        public void write(OutputStream outputStream) throws IOException {
            GZIPOutputStream gz = new GZIPOutputStream(outputStream, 8192);
            wrapped.write(gz);
            gz.finish();
            gz.flush();
        }

        @Override
        public void release() {
            wrapped.release();
            super.release();
        }
    }
}

// Stand-in for Restlet 2.x org.restlet.Client (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.restlet.data.CharacterSet;
import org.restlet.data.Cookie;
import org.restlet.data.Encoding;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Protocol;
import org.restlet.data.Range;
import org.restlet.data.Status;
import org.restlet.representation.EmptyRepresentation;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

/**
 * Synchronous HTTP client connector over HttpURLConnection. Redirects are not followed (the
 * caller reads the status and Location). The entity of the answer is the live response stream.
 * A reply that is not HTTP gives status -1 and no entity; a failure to connect gives 1000, a
 * failure during the exchange 1001.
 */
public class Client extends Restlet {

    private static final int CONNECT_TIMEOUT_MS = 30000;
    private static final int READ_TIMEOUT_MS = 30000;

    private final Protocol protocol;

    public Client(Protocol protocol) {
        super(new Context());
        this.protocol = protocol;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    @Override
    public void handle(Request request, Response response) {
        HttpURLConnection c;
        boolean connected = false;
        try {
            c = (HttpURLConnection) new URL(request.getResourceRef().toString()).openConnection();
            c.setInstanceFollowRedirects(false);
            c.setUseCaches(false);
            c.setConnectTimeout(CONNECT_TIMEOUT_MS);
            c.setReadTimeout(READ_TIMEOUT_MS);
            c.setRequestMethod(request.getMethod().getName());

            List<Range> ranges = request.getRanges();
            if (ranges != null && !ranges.isEmpty()) {
                // Only the first range is sent, as one "unit=first-last" header; any later ranges
                // in the list are dropped, while Restlet writes every range of the list into the
                // Range header.
                Range r = ranges.get(0);
                String last = r.getSize() >= 0 ? String.valueOf(r.getIndex() + r.getSize() - 1) : "";
                c.setRequestProperty("Range", (r.getUnitName() != null ? r.getUnitName() : "bytes") + "=" + r.getIndex() + "-" + last);
            }
            if (request.getChallengeResponse() != null) {
                c.setRequestProperty("Authorization", request.getChallengeResponse().toHeaderValue());
            }
            if (!request.getCookies().isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (Cookie cookie : request.getCookies()) {
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    sb.append(cookie.getName()).append('=').append(cookie.getValue());
                }
                c.setRequestProperty("Cookie", sb.toString());
            }
            if (request.getClientInfo() != null && request.getClientInfo().getAgent() != null) {
                c.setRequestProperty("User-Agent", request.getClientInfo().getAgent());
            }

            Representation entity = request.getEntity();
            if (entity != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                entity.write(bos);
                byte[] body = bos.toByteArray();
                if (entity.getMediaType() != null) {
                    String ct = entity.getMediaType().getName();
                    if (entity.getCharacterSet() != null && entity.getMediaType().getParameter("charset") == null) {
                        ct += "; charset=" + entity.getCharacterSet().getName();
                    }
                    c.setRequestProperty("Content-Type", ct);
                }
                c.setDoOutput(true);
                c.setFixedLengthStreamingMode(body.length);
                c.connect();
                connected = true;
                OutputStream os = c.getOutputStream();
                os.write(body);
                os.close();
            } else {
                c.connect();
                connected = true;
            }

            int code = c.getResponseCode();
            response.setStatus(new Status(code));
            Form headers = new Form();
            for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
                if (h.getKey() != null) {
                    for (String v : h.getValue()) {
                        headers.add(h.getKey(), v);
                    }
                }
            }
            response.getAttributes().put(Message.HEADERS_ATTRIBUTE, headers);
            String location = c.getHeaderField("Location");
            if (location != null) {
                response.setLocationRef(new URL(new URL(request.getResourceRef().toString()), location).toString());
            }
            if (code < 0) {
                // Not an HTTP answer (e.g. "ICY 200 OK"): no entity.
                c.disconnect();
                return;
            }
            InputStream in = code >= 400 ? c.getErrorStream() : c.getInputStream();
            long length = c.getContentLengthLong();
            if (in == null || length == 0 || code == 204 || code == 304 || org.restlet.data.Method.HEAD.equals(request.getMethod())) {
                if (in != null) {
                    in.close();
                }
                response.setEntity(new EmptyRepresentation());
                return;
            }
            MediaType mt = MediaType.valueOf(c.getContentType());
            InputRepresentation rep = new InputRepresentation(in, mt, length);
            if (mt != null) {
                rep.setCharacterSet(CharacterSet.valueOf(mt.getParameter("charset")));
            }
            String ce = c.getContentEncoding();
            if (ce != null) {
                for (String e : ce.split(",")) {
                    if (!e.trim().isEmpty()) {
                        rep.getEncodings().add(Encoding.valueOf(e.trim()));
                    }
                }
            }
            response.setEntity(rep);
        } catch (IOException e) {
            response.setStatus(new Status(connected ? Status.CONNECTOR_ERROR_COMMUNICATION : Status.CONNECTOR_ERROR_CONNECTION, e));
            response.setEntity(null);
        } catch (RuntimeException e) {
            response.setStatus(new Status(Status.CONNECTOR_ERROR_INTERNAL, e));
            response.setEntity(null);
        }
    }

    /** Nothing to free: each request uses its own connection. */
    @Override
    public void stop() throws Exception {
    }
}

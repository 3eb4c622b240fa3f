// Stand-in for Restlet 2.x org.restlet.Server (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.restlet.data.CacheDirective;
import org.restlet.data.ClientInfo;
import org.restlet.data.Cookie;
import org.restlet.data.Encoding;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.data.Protocol;
import org.restlet.data.Range;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.restlet.representation.Representation;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * HTTP server connector on the JDK HttpServer (cached thread pool, one handler for "/"). Each
 * exchange becomes a Request/Response pair handled by the root Restlet, then the response status,
 * headers and entity are written back. The entity is always released after writing, also when
 * the client went away.
 */
public class Server extends Restlet {

    private final Protocol protocol;
    private final String address;
    private final int port;
    private volatile Restlet next;
    private volatile HttpServer httpServer;
    private volatile ExecutorService executor;

    public Server(Protocol protocol, int port, Restlet next) {
        this(protocol, null, port, next);
    }

    /** Address null = all interfaces (0.0.0.0). */
    public Server(Protocol protocol, String address, int port, Restlet next) {
        super(new Context());
        this.protocol = protocol;
        this.address = address;
        this.port = port;
        this.next = next;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public Restlet getNext() {
        return next;
    }

    public void setNext(Restlet next) {
        this.next = next;
    }

    /** Binds and starts serving; throws (e.g. java.net.BindException) when the port cannot be bound. */
    @Override
    public synchronized void start() throws Exception {
        if (httpServer != null) {
            return;
        }
        InetSocketAddress bind = address == null ? new InetSocketAddress(port) : new InetSocketAddress(InetAddress.getByName(address), port);
        // The protocol given to the constructor is never read. The connector always listens with
        // plain HTTP on the JDK server. Restlet instead picks a connector that matches the
        // protocol, such as one with TLS for HTTPS.
        HttpServer s = HttpServer.create(bind, 50);
        AtomicInteger count = new AtomicInteger();
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "restlet-http-" + bind.getPort() + "-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.createContext("/", this::serve);
        s.start();
        executor = pool;
        httpServer = s;
    }

    @Override
    public synchronized void stop() throws Exception {
        HttpServer s = httpServer;
        httpServer = null;
        if (s != null) {
            s.stop(0);
        }
        ExecutorService pool = executor;
        executor = null;
        if (pool != null) {
            pool.shutdownNow();
        }
    }

    @Override
    public void handle(Request request, Response response) {
        Restlet n = next;
        if (n == null) {
            response.setStatus(Status.CLIENT_ERROR_NOT_FOUND);
        } else {
            n.handle(request, response);
        }
    }

    private void serve(HttpExchange exchange) {
        Request request = new Request();
        Response response = new Response(request);
        try {
            buildRequest(exchange, request);
            try {
                handle(request, response);
            } catch (Throwable t) {
                Context.getCurrentLogger().log(Level.WARNING, "Unhandled error for " + request, t);
                Representation e = response.getEntity();
                if (e != null) {
                    e.release();
                }
                response.setEntity(null);
                response.setStatus(new Status(Status.SERVER_ERROR_INTERNAL, t));
            }
            writeResponse(exchange, request, response);
        } catch (IOException e) {
            Context.getCurrentLogger().log(Level.FINE, "Client gone while answering " + request, e);
        } catch (RuntimeException e) {
            Context.getCurrentLogger().log(Level.WARNING, "Error while answering " + request, e);
        } finally {
            Representation entity = response.getEntity();
            if (entity != null) {
                try {
                    entity.release();
                } catch (RuntimeException e) {
                    Context.getCurrentLogger().log(Level.FINE, "Release failed", e);
                }
            }
            exchange.close();
        }
    }

    private static void buildRequest(HttpExchange exchange, Request request) {
        Headers h = exchange.getRequestHeaders();
        request.setMethod(Method.valueOf(exchange.getRequestMethod()));

        String rawPath = exchange.getRequestURI().getRawPath();
        if (rawPath == null || rawPath.isEmpty()) {
            rawPath = "/";
        }
        String rawQuery = exchange.getRequestURI().getRawQuery();

        int localPort = exchange.getLocalAddress().getPort();
        String hostHeader = h.getFirst("Host");
        String host;
        String hostPort = null;
        if (hostHeader != null && !hostHeader.trim().isEmpty()) {
            String[] hp = Reference.splitHostPort(hostHeader);
            host = hp[0];
            hostPort = hp[1];
        } else {
            InetAddress la = exchange.getLocalAddress().getAddress();
            host = la.getHostAddress().contains(":") ? "[" + la.getHostAddress() + "]" : la.getHostAddress();
        }
        int p = localPort;
        if (hostPort != null) {
            try {
                p = Integer.parseInt(hostPort.trim());
            } catch (NumberFormatException e) {
                p = localPort;
            }
        }
        // The scheme is fixed to http to match the plain listener. A port in the Host header wins
        // over the local port, which is used only when that port is missing or not a number.
        String base = "http://" + host + ":" + p;
        request.setHostRef(new Reference(base));
        Reference ref = new Reference(base + rawPath + (rawQuery != null ? "?" + rawQuery : ""));
        request.setResourceRef(ref);
        request.setOriginalRef(ref);
        request.setRemainingPath(rawPath);

        String proto = exchange.getProtocol();
        String version = "1.1";
        if (proto != null && proto.indexOf('/') > 0) {
            version = proto.substring(proto.indexOf('/') + 1).trim();
        }
        request.setProtocol(new Protocol("HTTP", version));

        ClientInfo ci = new ClientInfo();
        ci.setAddress(exchange.getRemoteAddress().getAddress().getHostAddress());
        ci.setAgent(h.getFirst("User-Agent"));
        // Only the Accept header feeds the client's preferences here. Accept-Charset,
        // Accept-Encoding and Accept-Language are kept only in the headers attribute, while
        // Restlet's server connector also parses them into the client info.
        ci.parseAccept(joined(h.get("Accept")));
        request.setClientInfo(ci);

        Form headers = new Form();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            for (String v : e.getValue()) {
                headers.add(e.getKey(), v);
            }
        }
        request.getAttributes().put(Message.HEADERS_ATTRIBUTE, headers);

        List<String> cookieHeaders = h.get("Cookie");
        if (cookieHeaders != null) {
            for (String line : cookieHeaders) {
                for (String pair : line.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        request.getCookies().add(new Cookie(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()));
                    }
                }
            }
        }

        long length = -1;
        String cl = h.getFirst("Content-Length");
        if (cl != null) {
            try {
                length = Long.parseLong(cl.trim());
            } catch (NumberFormatException e) {
                length = -1;
            }
        }
        boolean chunked = h.getFirst("Transfer-Encoding") != null;
        if (length > 0 || (chunked && length != 0)) {
            MediaType mt = MediaType.valueOf(h.getFirst("Content-Type"));
            InputRepresentation entity = new InputRepresentation(exchange.getRequestBody(), mt, length);
            if (mt != null) {
                entity.setCharacterSet(org.restlet.data.CharacterSet.valueOf(mt.getParameter("charset")));
            }
            request.setEntity(entity);
        }
    }

    private static String joined(List<String> values) {
        return values == null ? null : String.join(",", values);
    }

    private static void writeResponse(HttpExchange exchange, Request request, Response response) throws IOException {
        int code = response.getStatus() != null ? response.getStatus().getCode() : 500;
        if (code < 100 || code > 599) {
            code = 500;
        }
        Representation entity = response.getEntity();
        Headers out = exchange.getResponseHeaders();

        if (entity != null) {
            MediaType mt = entity.getMediaType();
            if (mt != null && !mt.getName().isEmpty()) {
                String ct = mt.getName();
                if (entity.getCharacterSet() != null && mt.getParameter("charset") == null) {
                    ct += "; charset=" + entity.getCharacterSet().getName();
                }
                out.set("Content-Type", ct);
            }
            if (entity.getTag() != null) {
                out.set("ETag", entity.getTag().format());
            }
            if (entity.getExpirationDate() != null) {
                out.set("Expires", DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(ZonedDateTime.ofInstant(entity.getExpirationDate().toInstant(), ZoneOffset.UTC)));
            }
            Range r = entity.getRange();
            if (r != null) {
                out.set("Content-Range", contentRange(r, entity));
            }
            StringBuilder enc = new StringBuilder();
            for (Encoding e : entity.getEncodings()) {
                if (!Encoding.IDENTITY.equals(e)) {
                    if (enc.length() > 0) {
                        enc.append(", ");
                    }
                    enc.append(e.getName());
                }
            }
            if (enc.length() > 0) {
                out.set("Content-Encoding", enc.toString());
            }
        }
        List<CacheDirective> cds = response.getCacheDirectives();
        if (cds != null && !cds.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (CacheDirective cd : cds) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(cd.getName());
            }
            out.set("Cache-Control", sb.toString());
        }
        if (response.getLocationRef() != null) {
            out.set("Location", response.getLocationRef().toString());
        }
        if (response.getServerInfo().isAcceptingRanges()) {
            out.set("Accept-Ranges", "bytes");
        }
        Object custom = response.getAttributes().get(Message.HEADERS_ATTRIBUTE);
        if (custom instanceof Form) {
            for (Parameter p : (Form) custom) {
                if (p.getName() != null && p.getValue() != null) {
                    // Every name from the headers attribute is added on top of the headers already
                    // set, so a Content-Type or Location placed there is sent twice. Restlet
                    // refuses standard headers given this way and logs a warning telling callers
                    // to use the matching API property.
                    out.add(p.getName(), p.getValue());
                }
            }
        }

        boolean noBody = entity == null || Method.HEAD.equals(request.getMethod()) || code == 204 || code == 304 || code < 200;
        long length;
        if (noBody) {
            length = -1;
        } else if (entity.getRange() != null && entity.getRange().isBytes() && entity.getRange().getSize() >= 0) {
            length = entity.getRange().getSize();
        } else if (entity.getSize() >= 0) {
            length = entity.getSize();
        } else {
            length = 0; // chunked
        }
        if (!noBody && length == 0 && entity.getSize() == 0) {
            noBody = true;
            length = -1;
        }
        if (noBody && entity != null && Method.HEAD.equals(request.getMethod()) && entity.getSize() >= 0) {
            out.set("Content-Length", String.valueOf(entity.getSize()));
        }
        exchange.sendResponseHeaders(code, length);
        if (!noBody) {
            OutputStream os = exchange.getResponseBody();
            entity.write(os);
            os.close();
        }
    }

    /** "unit first-last/total"; last = index+size-1 for bytes, index+size for other units. */
    private static String contentRange(Range r, Representation entity) {
        String unit = r.getUnitName() != null ? r.getUnitName() : "bytes";
        long total = r.getTotalSize() >= 0 ? r.getTotalSize() : entity.getSize();
        String last;
        if (r.getSize() >= 0) {
            last = String.valueOf(r.isBytes() ? r.getIndex() + r.getSize() - 1 : r.getIndex() + r.getSize());
        } else if (total >= 0) {
            last = String.valueOf(r.isBytes() ? total - 1 : total);
        } else {
            last = "";
        }
        return unit.toLowerCase(Locale.ROOT) + " " + r.getIndex() + "-" + last + "/" + (total >= 0 ? String.valueOf(total) : "*");
    }
}

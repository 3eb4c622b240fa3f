/*
 * Runs the embedded HTTP server for UPnP requests. start opens a ServerSocket and launches one
 * non-daemon listener thread, which hands each accepted connection to its own daemon worker.
 * Workers pass requests to a shared HttpService, whose registry routes paths to handlers by
 * regular expression. socketBuffer is set when the class loads and sizes both the HttpCore buffer
 * and each socket's send buffer.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.UUID;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.zensaria.ApplicationSettings;
import org.zensaria.upnp.protocol.http.UniversalHttpServerConnection;
import org.zensaria.upnp.protocol.ssdp.SSDPConstants;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebServer {
    private static final Logger log = LoggerFactory.getLogger(WebServer.class);
    private static RequestListenerThread webServerThread;
    public static final Integer WEBSERVER_PORT = ApplicationSettings.getIntegerProperty("webserver_port");
    public static final String CONTEXT_PARAM_REMOTE_IP = "remote_ip_address";
    public static final int DEFAULT_SOCKET_BUFFER = 65535;
    /**
     * A later assignment changes the send buffer of sockets accepted afterwards, but not the
     * buffer size already stored in a running listener's params.
     */
    public static int socketBuffer;

    public static void start(int port) throws IOException {
        // The constructor opens the ServerSocket, so a port already in use throws here before any
        // thread starts.
        webServerThread = new RequestListenerThread(port);
        webServerThread.setName("WebServer");
        webServerThread.setDaemon(false);
        webServerThread.start();
    }

    public static void stop() throws IOException {
        if (webServerThread != null) {
            // An interrupt alone does not unblock accept(); closing the socket makes accept throw
            // SocketException, after which the loop sees the interrupt flag and exits.
            webServerThread.interrupt();
            webServerThread.getServersocket().close();
            // the port is free again only once the listener has left accept()
            try {
                webServerThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public static int getSocketBufferSize() {
        return socketBuffer;
    }

    static class RequestListenerThread extends Thread {
        private final ServerSocket serversocket;
        private final HttpParams params;
        private final HttpService httpService;

        public RequestListenerThread(int port) throws IOException {
            this.serversocket = new ServerSocket(port);
            this.params = new BasicHttpParams();
            // A timeout of 0 lets reads wait without limit, so idle kept-alive connections hold on
            // to their workers.
            this.params.setIntParameter("http.socket.timeout", 0)
                    .setIntParameter("http.socket.buffer-size", WebServer.socketBuffer)
                    .setBooleanParameter("http.connection.stalecheck", false)
                    .setBooleanParameter("http.tcp.nodelay", true)
                    .setParameter("http.origin-server", SSDPConstants.SERVER);

            BasicHttpProcessor httpproc = new BasicHttpProcessor();
            httpproc.addInterceptor(new ResponseDate());
            httpproc.addInterceptor(new ResponseServer(SSDPConstants.SERVER));
            httpproc.addInterceptor(new ResponseContent());
            httpproc.addInterceptor(new ResponseConnControl());

            // Each pattern allows any prefix before a WebContexts path; every pattern except
            // serviceControl also needs at least one character after the slash.
            HttpRequestHandlerRegexRegistry reqistry = new HttpRequestHandlerRegexRegistry();
            reqistry.register(".*/deviceDescription/.+", new DeviceDescriptionRequestHandler());
            reqistry.register(".*/serviceDescription/.+", new ServiceDescriptionRequestHandler());
            reqistry.register(".*/serviceControl", new ServiceControlRequestHandler());
            reqistry.register(".*/serviceEventing/.+", new ServiceEventSubscriptionRequestHandler());
            reqistry.register(".*/resource/.+", new ResourceTransportRequestHandler());
            reqistry.register(".*/icon/.+", new UPnPIconRequestHandler());

            this.httpService = new ZensariaHttpService(httpproc, new DefaultConnectionReuseStrategy(),
                    new DefaultHttpResponseFactory());
            this.httpService.setParams(this.params);
            this.httpService.setHandlerResolver(reqistry);
        }

        public void run() {
            WebServer.log.info("WebServer starting on port " + this.serversocket.getLocalPort());
            // The loop ends on an interrupt, on InterruptedIOException, or on any IOException that
            // is not a SocketException.
            while (!Thread.interrupted())
                try {
                    Socket socket = this.serversocket.accept();
                    socket.setSendBufferSize(WebServer.socketBuffer);
                    socket.setTrafficClass(24);
                    UniversalHttpServerConnection conn = new UniversalHttpServerConnection(UUID.randomUUID()
                            .toString());
                    conn.bind(socket, this.params);

                    // One worker is started per connection, with no limit on their number; as
                    // daemons, they do not keep the JVM alive.
                    Thread t = new WebServer.WorkerThread(this.httpService, conn);
                    t.setDaemon(true);
                    t.start();
                } catch (InterruptedIOException ex) {
                    break;
                } catch (SocketException e) {
                    WebServer.log.debug("Socket closed");
                } catch (IOException e) {
                    WebServer.log.error(
                            String.format("I/O error initialising connection thread: %s", new Object[] { e.getMessage() }),
                            e);
                    break;
                }
            WebServer.log.info("WebServer shutting down");
        }

        public ServerSocket getServersocket() {
            return this.serversocket;
        }
    }

    static class WorkerThread extends Thread {
        private final HttpService httpservice;
        private final UniversalHttpServerConnection conn;

        public WorkerThread(HttpService httpservice, UniversalHttpServerConnection conn) {
            this.httpservice = httpservice;
            this.conn = conn;
        }

        public void run() {
            // Stored under the CONTEXT_PARAM_REMOTE_IP key, where ZensariaHttpService reads it for
            // logging.
            String remoteIpAddress = this.conn.getSocketAddress();
            HttpContext context = new BasicHttpContext(null);
            context.setAttribute("remote_ip_address", remoteIpAddress);
            try {
                // Serves requests one after another on one connection while it stays open, so a
                // kept-alive client reuses a single worker and context.
                while ((!Thread.interrupted()) && (this.conn.isOpen())) {
                    this.httpservice.handleRequest(this.conn, context);
                    this.conn.closeEntityStream();
                }

                this.conn.close();
            } catch (ConnectionClosedException ex) {
                WebServer.log.trace("Client closed connection");
                this.conn.closeEntityStream();
            } catch (IOException ex) {
                WebServer.log.debug("I/O error: " + ex.getMessage());
                this.conn.closeEntityStream();
            } catch (HttpException ex) {
                WebServer.log.warn("Unrecoverable HTTP protocol violation: " + ex.getMessage());
                this.conn.closeEntityStream();
            } finally {
                // shutdown runs whatever the outcome, including after close on the normal path;
                // its own IOException is ignored.
                try {
                    this.conn.shutdown();
                } catch (IOException ignore) {
                }
            }
        }
    }

    static {
        // The zensaria.socketBuffer system property overrides the 65535-byte default; a
        // non-numeric value makes Integer.valueOf throw during class initialization.
        if (ObjectValidator.isNotEmpty(System.getProperty("zensaria.socketBuffer")))
            socketBuffer = Integer.valueOf(System.getProperty("zensaria.socketBuffer")).intValue();
        else {
            socketBuffer = 65535;
        }
        log.info(String.format("Socket buffer set to %s bytes", new Object[] { Integer.valueOf(socketBuffer) }));
    }
}

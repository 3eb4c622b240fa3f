package org.zensaria.upnp.protocol.http;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.impl.DefaultHttpClientConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestExecutor;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestTargetHost;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper for sending HTTP requests to devices and receiving responses done using the HttpClient libraries
 * 
 */
public class RequestExecutor {
    /**
     * Shared by every request: 5 s connect timeout, 30 s socket read timeout, HTTP/1.1, and UTF-8
     * content charset.
     */
    private static HttpParams params;
    private static final Logger log = LoggerFactory.getLogger(RequestExecutor.class);

    static {
        params = new BasicHttpParams();

        params.setIntParameter("http.connection.timeout", 5000);
        params.setIntParameter("http.socket.timeout", 30000);
        params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
        params.setParameter("http.protocol.content-charset", "UTF-8");
    }

    /**
     * Open connection to the URL specified in the delivery url, send the request and read response
     * 
     * @param request
     *            HTTP request to send out
     * @param deliveryURL
     *            Delivery URL pointing to the destination
     * @return HTTP response we received
     * @throws IOException
     * @throws HttpException
     */
    public static HttpResponse send(HttpRequest request, URL deliveryURL) throws IOException, HttpException {
        // Every call opens a new socket and connection. Nothing is reused.
        BasicHttpProcessor httpproc = new BasicHttpProcessor();

        // RequestContent sets the content length headers from the entity. RequestTargetHost adds
        // Host from the context target host set below.
        httpproc.addInterceptor(new RequestContent());
        httpproc.addInterceptor(new RequestTargetHost());

        HttpRequestExecutor httpexecutor = new HttpRequestExecutor();
        // When the URL has no explicit port, 80 is used.
        HttpHost host = new HttpHost(deliveryURL.getHost(), deliveryURL.getPort() != -1 ? deliveryURL.getPort() : 80);

        DefaultHttpClientConnection conn = new DefaultHttpClientConnection();

        HttpContext context = new BasicHttpContext(null);
        context.setAttribute("http.connection", conn);
        context.setAttribute("http.target_host", host);
        try {
            log.debug(String.format("Sending HTTP request to %s:%s", new Object[] { host.getHostName(), Integer.valueOf(host.getPort()) }));
            // An unreachable subscriber must not block the caller for the OS connect timeout.
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host.getHostName(), host.getPort()), params.getIntParameter("http.connection.timeout", 0));
            conn.bind(socket, params);

            request.setParams(params);
            httpexecutor.preProcess(request, httpproc, context);
            HttpResponse response = httpexecutor.execute(request, conn, context);
            response.setParams(params);
            httpexecutor.postProcess(response, httpproc, context);

            // The socket is closed before returning, so callers should rely only on the status
            // line and headers.
            socket.close();

            return response;
        } finally {
            conn.close();
        }
    }
}

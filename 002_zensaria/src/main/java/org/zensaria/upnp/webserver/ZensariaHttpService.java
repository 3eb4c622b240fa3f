/*
 * Extends HttpCore's HttpService to log each incoming request at debug level, with the remote
 * address the worker stored in the context, and to answer 404 instead of 501.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseFactory;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpProcessor;
import org.apache.http.protocol.HttpService;
import org.zensaria.util.HttpUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZensariaHttpService extends HttpService {
    private static final Logger log = LoggerFactory.getLogger(ZensariaHttpService.class);

    public ZensariaHttpService(HttpProcessor proc, ConnectionReuseStrategy connStrategy,
            HttpResponseFactory responseFactory) {
        super(proc, connStrategy, responseFactory);
    }

    protected void doService(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
            IOException {
        // The guard avoids building the request string when debug logging is off.
        if (this.log.isDebugEnabled()) {
            this.log.debug(String.format("Incoming request from %s: %s",
                    new Object[] { context.getAttribute("remote_ip_address"), HttpUtils.requestToString(request) }));
        }
        super.doService(request, response, context);
        // HttpService answers 501 when no registered handler matches the path, so unknown paths
        // come back as 404; a 501 set by a handler is rewritten the same way.
        if (response.getStatusLine().getStatusCode() == 501)
            response.setStatusCode(404);
    }
}

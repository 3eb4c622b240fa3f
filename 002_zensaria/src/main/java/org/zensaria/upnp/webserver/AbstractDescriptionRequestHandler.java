/*
 * Base for the description handlers: it accepts only GET, and provides the 200 response setup that
 * subclasses call once they have found the requested description, before they attach the XML body.
 */
package org.zensaria.upnp.webserver;

import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.zensaria.util.DateUtils;
import org.zensaria.util.StringUtils;

/**
 * The abstract protocol handler for service/device description retrieval requests
 */
public abstract class AbstractDescriptionRequestHandler extends AbstractRequestHandler {

    @Override
    protected void checkMethod(HttpRequest request) throws MethodNotSupportedException {
        // The method is upper-cased first, so 'get' also passes. Any other method throws, and
        // handleRequest is never reached.
        String method = StringUtils.localeSafeToUppercase(request.getRequestLine().getMethod());
        if (!method.equals("GET")) {
            throw new MethodNotSupportedException(method + " method not supported");
        }
    }

    protected void prepareSuccessfulHttpResponse(HttpRequest request, HttpResponse response) {
        Header acceptLanguageHeader = request.getFirstHeader("ACCEPT-LANGUAGE");

        response.setStatusCode(HttpStatus.SC_OK);

        // Any non-null Accept-Language value produces the fixed en-gb answer; the language the
        // caller asked for is not read.
        if ((acceptLanguageHeader != null) && (acceptLanguageHeader.getValue() != null)) {
            response.addHeader("CONTENT-LANGUAGE", "en-gb");
        }
        response.addHeader("DATE", DateUtils.formatRFC1123(new Date()));
    }
}

/*
 * Executes UPnP SOAP control actions sent by POST. The request must carry a SOAPACTION header and
 * an entity. Its body is read as a string and passed, together with the action and the caller's
 * stored renderer, to ServiceInvoker, and the resulting SOAP message is written back as UTF-8 XML.
 * A SOAP fault in the result is still returned as the body, but with status 500. A missing header
 * or entity, and invocation or serialization errors, return an error status with no body.
 */
package org.zensaria.upnp.webserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.zensaria.renderer.RendererManager;
import org.zensaria.renderer.entities.Renderer;
import org.zensaria.upnp.protocol.soap.ServiceInvocationException;
import org.zensaria.upnp.protocol.soap.ServiceInvoker;
import org.zensaria.util.StringUtils;

/**
 * The protocol handler for service control requests
 */
public class ServiceControlRequestHandler extends AbstractRequestHandler {

    @Override
    protected void checkMethod(HttpRequest request) throws MethodNotSupportedException {
        String method = StringUtils.localeSafeToUppercase(request.getRequestLine().getMethod());
        if (!method.equals("POST")) {
            throw new MethodNotSupportedException(method + " method not supported");
        }
    }

    @Override
    protected void handleRequest(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Checked before the header value is read, since getFirstHeader would otherwise return
        // null below.
        if (!request.containsHeader("SOAPACTION")) {
            log.error("ServiceControl request doesn't contain a SOAPACTION header");
            response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
            return;
        }
        String soapAction = request.getFirstHeader("SOAPACTION").getValue();
        InetAddress clientIPAddress = getCallerIPAddress(context);
        log.debug(String.format("ServiceControl request received for action '%s' from %s", soapAction, clientIPAddress.getHostAddress()));

        if ((request instanceof HttpEntityEnclosingRequest)) {
            // The renderer stored for the caller's address is passed to the invoker along with the
            // action.
            Renderer renderer = RendererManager.getInstance().getStoredRendererByIPAddress(clientIPAddress);

            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            // The whole body is read into memory as a string before invocation.
            String entityContent = EntityUtils.toString(entity);
            try {
                SOAPMessage resultSOAPMessage = ServiceInvoker.invokeService(soapAction, entityContent, renderer);

                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    // The message is serialized before the status is chosen. A SOAPException here
                    // skips the status and header setting below and ends in 500 with no body.
                    resultSOAPMessage.writeTo(outputStream);

                    // A fault in the result body means the action failed; the fault XML is still
                    // returned, with status 500.
                    if (resultSOAPMessage.getSOAPBody().hasFault()) {
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                        log.debug("Returning error SOAP message");
                    } else {
                        response.setStatusCode(HttpStatus.SC_OK);
                        log.debug("Returning OK SOAP message");
                    }

                    // UPnP control responses carry an empty EXT header.
                    response.addHeader("EXT", "");
                    // The buffered bytes are decoded as UTF-8 and encoded again as UTF-8 for the
                    // entity, matching the declared charset.
                    StringEntity body = new StringEntity(outputStream.toString("UTF-8"), "UTF-8");
                    body.setContentType("text/xml; charset=\"utf-8\"");
                    response.setEntity(body);
                } catch (SOAPException e) {
                    log.error("Cannot write retrieve SOAP response message", e);
                    response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                }
            } catch (ServiceInvocationException e) {
                log.error(String.format("Cannot process control request: %s", e.getMessage()), e);
                response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
            }
        } else {
            // A request type without an entity cannot carry the SOAP envelope, so it is answered
            // with 500.
            log.error("HttpRequest doesn't contain any SOAP message");
            response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
        }
    }

}

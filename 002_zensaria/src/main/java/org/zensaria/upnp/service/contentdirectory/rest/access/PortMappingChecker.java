/*
 * Asks an online port-check service whether a port on the public address can be reached from
 * outside, by posting a form and looking for phrases in the returned HTML.
 */
package org.zensaria.upnp.service.contentdirectory.rest.access;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.restlet.Client;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Method;
import org.restlet.data.Parameter;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.zensaria.util.ObjectValidator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortMappingChecker {
    private static final String API_URL = "http://ports.yougetsignal.com/check-port.php";
    private static final Logger log = LoggerFactory.getLogger(PortMappingChecker.class);
    private static final Client client = new Client(Protocol.HTTP);

    /**
     * Synchronized, so checks run one at a time over the shared client. An address that
     * ObjectValidator reports as empty is replaced by the public address looked up through
     * ExternalIPRetriever.
     */
    public synchronized static boolean isPortOpen(String address, int port) throws IOException {
        String externalAddress = (ObjectValidator.isEmpty(address)) ? ExternalIPRetriever.getExternalIP().getHostAddress() : address;
        log.info(String.format("Running a check for external mapping of port %s on '%s'", port, externalAddress));
        List<Parameter> form = new ArrayList(2);
        form.add(new Parameter("remoteAddress", externalAddress));
        form.add(new Parameter("portNumber", Integer.toString(port)));
        Form webForm = new Form(form);

        try {
            Request request = new Request(Method.POST, API_URL);
            request.setEntity(webForm.getWebRepresentation());
            Response response = client.handle(request);
            if (response.getStatus().equals(Status.SUCCESS_OK)) {
                String html = response.getEntityAsText();
                if (html != null) {
                    // "is closed" is tested first, so a page holding both phrases counts as
                    // closed; a page holding neither is also reported as closed.
                    if (html.indexOf("is closed") > -1) {
                        log.info(String.format("Port %s is closed", port));
                        return false;
                    }
                    if (html.indexOf("is open") > -1) {
                        log.info(String.format("Port %s is open", port));
                        return true;
                    }
                    log.warn(String.format("Cannot work out whether port %s is open or closed", port));
                    return false;
                }
            }
            // Reached on a non-200 status or a null body; because it sits inside the try, this
            // exception is caught below and wrapped in another IOException.
            throw new IOException("Returned response is empty");

        } catch (Throwable t) {
            // Every failure, including request errors, leaves as an IOException wrapping the
            // original cause.
            throw new IOException(t);
        }
    }
}

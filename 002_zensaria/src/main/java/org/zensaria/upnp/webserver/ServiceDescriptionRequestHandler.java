/*
 * Returns the fixed description XML for one of the device's services. The first path field after
 * /serviceDescription is the service's short name, which the Device singleton resolves to a
 * Service. The service type then picks one of three templates, each rendered without a data model.
 * Unknown names and unsupported types both get 404; a match gets the shared success headers and a
 * UTF-8 text/xml body.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.TemplateApplicator;
import org.zensaria.upnp.service.Service;

/**
 * The protocol handler for service description retrieval requests
 */
public class ServiceDescriptionRequestHandler extends AbstractDescriptionRequestHandler {

    @Override
    protected void handleRequest(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String[] requestFields = getRequestPathFields(getRequestUri(request), "/serviceDescription", null);

        // Only the first field is used, so path segments after the name are ignored, whereas the
        // device description handler answers extra segments with 404.
        String serviceShortName = requestFields[0];
        if (serviceShortName != null) {
            log.debug(String.format("ServiceDescription request received for service %s", serviceShortName));

            Device device = Device.getInstance();
            Service service = device.getServiceByShortName(serviceShortName);
            if (service != null) {
                String message = null;
                // The service type string must equal one of these three exactly; any other type
                // leaves message null.
                if (service.getServiceType().equals("urn:schemas-upnp-org:service:ConnectionManager:1"))
                    message = TemplateApplicator.applyTemplate("org/zensaria/upnp/protocol/templates/serviceDescription-ConnectionManager.ftl", null);
                else if (service.getServiceType().equals("urn:schemas-upnp-org:service:ContentDirectory:1"))
                    message = TemplateApplicator.applyTemplate("org/zensaria/upnp/protocol/templates/serviceDescription-ContentDirectory.ftl", null);
                else if (service.getServiceType().equals("urn:microsoft.com:service:X_MS_MediaReceiverRegistrar:1")) {
                    message = TemplateApplicator.applyTemplate("org/zensaria/upnp/protocol/templates/serviceDescription-MediaReceiverRegistrar.ftl", null);
                }

                // A service that exists but has no template here is reported with 404 as
                // unsupported, not as missing.
                if (message != null) {
                    // Status and standard headers are set only once a body is ready, so failed
                    // lookups never carry the Content-Language or Date headers.
                    prepareSuccessfulHttpResponse(request, response);

                    StringEntity body = new StringEntity(message, "UTF-8");
                    body.setContentType("text/xml");

                    response.setEntity(body);

                    log.debug("Sending ServiceDescription XML back");
                } else {
                    response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                    log.debug(String.format("Service with name %s is not supported, sending back %d error", serviceShortName, HttpStatus.SC_NOT_FOUND));
                }
            } else {
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                log.debug(String.format("Service with name %s doesn't exist in the root device, sending back %d error", serviceShortName,
                        HttpStatus.SC_NOT_FOUND));
            }
        }
    }
}

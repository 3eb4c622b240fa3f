/*
 * Serves the root device description XML. The path after /deviceDescription must be a single field
 * equal to the device UUID; any other shape or id gets 404. For a match it builds a data model
 * from the singleton Device, the caller's profile and the icon paths. It then renders the
 * deviceDescription template and returns it as UTF-8 text/xml with the headers from
 * prepareSuccessfulHttpResponse.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.zensaria.profile.Profile;
import org.zensaria.profile.ProfileManager;
import org.zensaria.renderer.RendererManager;
import org.zensaria.upnp.Device;
import org.zensaria.upnp.protocol.TemplateApplicator;
import org.zensaria.util.HttpUtils;

/**
 * The protocol handler for device description retrieval requests
 */
public class DeviceDescriptionRequestHandler extends AbstractDescriptionRequestHandler {

    @Override
    protected void handleRequest(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        String[] requestFields = getRequestPathFields(getRequestUri(request), "/deviceDescription", null);

        // More than one path field, e.g. '/deviceDescription/uuid/extra', is answered with 404
        // before any lookup.
        if (requestFields.length > 1)
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
        else {
            String deviceId = requestFields[0];
            InetAddress clientIPAddress = getCallerIPAddress(context);
            log.debug(String.format("DeviceDescription request received for device %s from %s (headers = %s)", deviceId, clientIPAddress.getHostAddress(),
                    HttpUtils.headersToString(request.getAllHeaders())));

            // Non-loopback callers are reported to RendererManager with their headers before the
            // UUID is checked, so even a request for an unknown id reaches it.
            if (!clientIPAddress.isLoopbackAddress())
                RendererManager.getInstance().rendererAvailable(request.getAllHeaders(), clientIPAddress.getHostAddress());

            Device device = Device.getInstance();
            if ((deviceId != null) && (deviceId.equals(device.getUuid()))) {
                // The profile is chosen by caller address and supplies the deviceDescription
                // entry, so different renderers can receive different description content.
                Profile profile = ProfileManager.getProfile(clientIPAddress);

                prepareSuccessfulHttpResponse(request, response);

                Map<String, Object> dataModel = new HashMap<String, Object>();
                dataModel.put("device", device);
                dataModel.put("deviceDescription", profile.getDeviceDescription());
                dataModel.put("services", device.getServices());
                dataModel.put("smallPngURL", resolveIconURL("smallPNG"));
                dataModel.put("largePngURL", resolveIconURL("largePNG"));
                dataModel.put("smallJpgURL", resolveIconURL("smallJPG"));
                dataModel.put("largeJpgURL", resolveIconURL("largeJPG"));

                String message = TemplateApplicator.applyTemplate("org/zensaria/upnp/protocol/templates/deviceDescription.ftl", dataModel);
                StringEntity body = new StringEntity(message, "UTF-8");
                body.setContentType("text/xml");

                response.setEntity(body);

                log.debug(String.format("Sending DeviceDescription XML back using profile '%s'", profile));
            } else {
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                log.debug(String.format("Device with id %s doesn't exist, sending back %d error", deviceId, HttpStatus.SC_NOT_FOUND));
            }
        }
    }

    protected String resolveIconURL(String iconName) {
        try {
            // Only the path of the built URL is returned, e.g. '/icon/smallPNG'; the host and port
            // go into the URL but getPath drops them. On MalformedURLException the icon entry
            // becomes null.
            return new URL("http", Device.getInstance().getBindAddress().getHostAddress(), WebServer.WEBSERVER_PORT, "/icon/" + iconName).getPath();
        } catch (MalformedURLException e) {
            log.warn("Cannot resolve Device UPnP icon URL address.");
            return null;
        }
    }
}

/*
 * Serves one of four bundled icon images from the classpath, chosen by the single path segment
 * after /icon, with a matching content type. The name-to-file table is filled once by the static
 * initializer and is then only read. An unknown name, or a path with more than one segment,
 * answers 404.
 */
package org.zensaria.upnp.webserver;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HttpContext;
import org.zensaria.util.FileUtils;

public class UPnPIconRequestHandler extends AbstractDescriptionRequestHandler {
    public static final String LARGE_PNG = "largePNG";
    public static final String SMALL_PNG = "smallPNG";
    public static final String LARGE_JPG = "largeJPG";
    public static final String SMALL_JPG = "smallJPG";
    /**
     * Keys are the same strings as the four constants above; each value pairs a MIME type with a
     * file under /org/zensaria/upnp/.
     */
    private static final Map<String, UPnPIconRequestHandler.IconDescription> icons = new HashMap();

    protected void handleRequest(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        String uri = getRequestUri(request);

        String[] requestFields = getRequestPathFields(uri, WebContexts.UPNP_ICON, null);
        // Only one segment, such as /icon/smallPNG, is accepted; anything deeper answers 404
        // without a lookup.
        if (requestFields.length > 1) {
            response.setStatusCode(404);
        } else {
            String iconName = requestFields[0];
            if (iconName != null) {
                this.log.debug(String.format("UPnP icon request received for icon %s", new Object[] { iconName }));
                UPnPIconRequestHandler.IconDescription id = icons
                        .get(iconName);
                if (id != null) {
                    // Each request reads the whole file into memory and sends it as a byte entity;
                    // the status code is left as the response already holds it.
                    byte[] iconBytes = FileUtils.readFileBytes(getClass().getResourceAsStream(
                            "/org/zensaria/upnp/" + id.getFileName()));
                    ByteArrayEntity icon = new ByteArrayEntity(iconBytes);
                    icon.setContentType(id.getMimeType());
                    response.setEntity(icon);
                    return;
                }
            }
            // Reached for a null name or a name missing from the table.
            response.setStatusCode(404);
            this.log.debug(String.format("Icon with id %s doesn't exist, sending back 404 error",
                    new Object[] { iconName }));
        }
    }

    static {
        // The catch is there only because the IconDescription constructor declares
        // URISyntaxException; the shown constructor body never throws it.
        try {
            UPnPIconRequestHandler.icons.put("smallJPG",
                    new UPnPIconRequestHandler.IconDescription("image/jpeg", "zensaria-icon-small.jpg"));
            UPnPIconRequestHandler.icons.put("largeJPG",
                    new UPnPIconRequestHandler.IconDescription("image/jpeg", "zensaria-icon-large.jpg"));
            UPnPIconRequestHandler.icons.put("smallPNG",
                    new UPnPIconRequestHandler.IconDescription("image/png", "zensaria-icon-small.png"));
            UPnPIconRequestHandler.icons.put("largePNG",
                    new UPnPIconRequestHandler.IconDescription("image/png", "zensaria-icon-large.png"));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private static class IconDescription {
        private String mimeType;
        private String fileName;

        public IconDescription(String mimeType, String fileName) throws URISyntaxException {
            this.mimeType = mimeType;
            this.fileName = fileName;
        }

        public String getMimeType() {
            return this.mimeType;
        }

        public String getFileName() {
            return this.fileName;
        }
    }
}

/*
 * Serves static files bundled on the classpath under /org/zensaria/mediabrowser for requests below
 * the /mediabrowser path. deliver strips the request path up to and including /mediabrowser,
 * redirects an empty remainder, maps "/" to the index page and answers 404 for ".." segments. It
 * then reads the file fully and returns it with an extension-based media type and a ten-hour
 * expiry.
 */
package org.zensaria.mediabrowser.rest.resources.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.restlet.Request;
import org.restlet.data.MediaType;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.representation.InputRepresentation;
import org.zensaria.mediabrowser.rest.resources.MediaBrowserResource;
import org.zensaria.restlet.AbstractServerResource;
import org.zensaria.util.FileUtils;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.StringUtils;

public class MediaBrowserServerResource extends AbstractServerResource implements MediaBrowserResource {
    public static final String RESOURCE_CONTEXT = "/";
    public static final String INDEX_HTML = "/index.html";

    private static final int CACHE_SECONDS = 60 * 60 * 10; // 10 hours

    @Override
    public InputRepresentation deliver() throws IOException {
        Request request = getRequest();
        String requestPath = request.getOriginalRef().getPath();
        
        // For "/mediabrowser/a.png" the remainder is "/a.png"; for "/mediabrowser" it is empty.
        String resourcePath = requestPath.substring(requestPath.indexOf("/mediabrowser") + "/mediabrowser".length());
        if (ObjectValidator.isEmpty(resourcePath)) {
            // The slash form is then treated as a root page request and served as the index page.
            getResponse().redirectTemporary("/mediabrowser/");
            return null;
        }
        if (isRootPagePequested(resourcePath)) {
            resourcePath = INDEX_HTML;
        }
        // Both the raw and the URL-decoded form are checked, so an encoded "%2e%2e" segment is
        // caught as well.
        if (leavesResourceFolder(resourcePath) || leavesResourceFolder(Reference.decode(resourcePath))) {
            getResponse().setStatus(Status.CLIENT_ERROR_NOT_FOUND);
            return null;
        }
        InputStream contentFileStream = null;
        try {
            contentFileStream = FileUtils.getStreamFromClasspath("/org/zensaria/mediabrowser" + resourcePath, getClass());
            // The whole file is buffered so its exact length can be given to the representation.
            // The stream is closed in finally even if reading fails.
            byte[] contentBytes = FileUtils.readFileBytes(contentFileStream);
            InputRepresentation rep = new InputRepresentation(new ByteArrayInputStream(contentBytes), getMediaType(StringUtils
                    .localeSafeToLowercase(resourcePath)), contentBytes.length);
            // The long literal makes the product long: 36,000 seconds times 1000 gives 36,000,000
            // ms.
            rep.setExpirationDate(new Date(System.currentTimeMillis() + (CACHE_SECONDS * 1000l)));
            return rep;
        } finally {
            FileUtils.closeQuietly(contentFileStream);
        }

    }

    private boolean leavesResourceFolder(String path) {
        // A null path, e.g. one that failed to decode, counts as leaving the folder.
        if (path == null) {
            return true;
        }
        // Splits on both slash and backslash, and trims each segment, so "a/ ../b" is rejected
        // too.
        for (String segment : path.split("[/\\\\]")) {
            if (segment.trim().equals("..")) {
                return true;
            }
        }
        return false;
    }

    private boolean isRootPagePequested(String path) {
        String trimmedPath = path.trim();
        if (trimmedPath.equals("") || trimmedPath.equals(RESOURCE_CONTEXT)) {
            return true;
        }
        return false;
    }

    /**
     * The caller passes a lowercased name, so ".PNG" also matches. Any unlisted extension falls
     * back to octet-stream.
     */
    private MediaType getMediaType(String fileName) {
        if (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg")) {
            return MediaType.IMAGE_JPEG;
        }
        if (fileName.endsWith(".png")) {
            return MediaType.IMAGE_PNG;
        }
        if (fileName.endsWith(".js")) {
            return MediaType.TEXT_JAVASCRIPT;
        }
        if (fileName.endsWith(".swf") || fileName.endsWith(".flv")) {
            return MediaType.APPLICATION_OCTET_STREAM;
        }
        if (fileName.endsWith(".css")) {
            return MediaType.TEXT_CSS;
        }
        if (fileName.endsWith(".html") || fileName.endsWith(".htm")) {
            return MediaType.TEXT_HTML;
        }
        if (fileName.endsWith(".ico")) {
            return MediaType.IMAGE_ICON;
        } else {
            return MediaType.APPLICATION_OCTET_STREAM;
        }
    }
}

package org.zensaria.library.online;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.restlet.Client;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.ClientInfo;
import org.restlet.data.Cookie;
import org.restlet.data.Encoding;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Status;
import org.zensaria.config.Configuration;
import org.zensaria.external.FFMPEGWrapper;
import org.zensaria.library.online.metadata.FeedItem;
import org.zensaria.library.online.metadata.OnlineItem;
import org.zensaria.library.online.metadata.WebResourceFeedItem;
import org.zensaria.util.ObjectValidator;
import org.zensaria.util.SecurityUtils;
import org.zensaria.util.StringUtils;
import org.zensaria.util.ZipUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All custom URL extractors extend this abstract class
 */
public abstract class AbstractUrlExtractor {
    /**
     * Time limits for plugin work: seconds for item lists, milliseconds for a single URL
     * extraction.
     */
    protected static final int ITEM_LIST_TIMEOUT_SEC = 30;
    protected static final int URL_EXTRACTION_TIMEOUT_MS = 30000;

    protected static final Logger log = LoggerFactory.getLogger(FeedItemUrlExtractor.class);

    /**
     * Each extractor instance has its own HTTP client, which is stopped in finalize.
     */
    private Client restletClient = new Client(Protocol.HTTP);

    /**
     * Dispatches on the plugin subtype. The item must be of the matching kind, or the cast fails.
     * A null plugin or another subtype yields null.
     */
    public static ContentURLContainer extractItemUrl(AbstractUrlExtractor plugin, OnlineItem item) throws Throwable {
        if (plugin != null) {
            if (plugin instanceof FeedItemUrlExtractor) {
                return ((FeedItemUrlExtractor) plugin).extractUrl((FeedItem) item);
            }
            if (plugin instanceof WebResourceUrlExtractor) {
                return ((WebResourceUrlExtractor) plugin).extractItemUrl(((WebResourceFeedItem) item).toContainerItem());
            }
        }
        return null;
    }

    /**
     * The plugin version identifies whether a plugin is to be updated.
     */
    public int getVersion() {
        // Default version; plugins override it to signal that an update is needed.
        return 1;
    }

    /**
     * @return true if the plugin is able to extract necessary details from the URL given - this way, a suitable plugin can be identified when multiple plugins can
     *         handle the same sites
     */
    public abstract boolean extractorMatches(URL url);

    /**
     * @return tag describing the plugin, e.g. 'youtube video extractor'
     */
    public abstract String getExtractorName();

    /**
     * A container that expires, either immediately or at a date, must carry a non-empty cache key,
     * otherwise it is rejected. A null container passes, so callers check for null separately.
     */
    protected final boolean validate(ContentURLContainer container) {
        if ((container != null) && ((container.isExpiresImmediately()) || (container.getExpiresOn() != null))) {
            if (ObjectValidator.isEmpty(container.getCacheKey())) {
                log.warn("Online item expires but no cache key has been set");
                return false;
            }
        }
        return true;
    }

    /**
     * Log to debug log with the plugin tag attached
     */
    protected final void log(String message) {
        log.debug(String.format("%s: %s", getExtractorName(), message));
    }

    /**
     * @return feed expiry interval as set in the system configuration
     */
    protected final Integer getOnlineFeedExpiryInterval() {
        return Configuration.getOnlineFeedExpiryInterval();
    }

    /**
     * Calculates MAC signature for message
     */
    protected final String generateMAC(String msg, String secret, String algorithm) {
        // Checked exceptions are wrapped in RuntimeException so plugin code need not declare them.
        try {
            return SecurityUtils.generateMacAsHex(secret, msg, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(String.format("Error generating MAC: %s", e.getMessage()), e);
        }
    }

    /**
     * Decrypt AES cipher
     */
    protected final String decryptAES(String str, String key, String iv) {
        return SecurityUtils.decryptAES(key, iv, str);
    }

    /**
     * Decrypt cipher
     */
    protected final byte[] decrypt(String str, String key, String algorithm) {
        try {
            return SecurityUtils.decrypt(key, str, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(String.format("Error decrypting: %s", e.getMessage()), e);
        }
    }

    /**
     * Decrypt cipher
     */
    protected final String decryptAsHex(String str, String key, String algorithm) {
        try {
            return SecurityUtils.decryptAsHex(key, str, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(String.format("Error decrypting: %s", e.getMessage()), e);
        }
    }

    /**
     * See {@link #openURL(URL, String, Map)} for details
     */
    protected final String openURL(URL url, String userAgent) throws IOException {
        return openURL(url, userAgent, null);
    }

    /**
     * Opens the URL specified. In case of any redirection responses received, the URL is parsed and the content at new URL returned
     * 
     * @param url
     * @param cookies
     * @return the content at the URL, or null if it could not be retrieved
     * @throws IOException
     */
    protected final String openURL(URL url, String userAgent, Map<String, String> cookies) throws IOException {
        return openURL(url, userAgent, cookies, new HashSet<String>());
    }

    private String openURL(URL url, String userAgent, Map<String, String> cookies, Set<String> visited) throws IOException {
        if (!visited.add(url.toString())) {
            return null;
        }
        Request request = new Request(Method.GET, url.toString());

        if (cookies != null) {
            for (Map.Entry<String, String> cookie : cookies.entrySet()) {
                request.getCookies().add(new Cookie(cookie.getKey(), cookie.getValue()));
            }
        }

        if (userAgent != null) {
            ClientInfo info = new ClientInfo();
            info.setAgent(userAgent);
            request.setClientInfo(info);
        }

        // Only a 200 response is read. Other success codes and errors give null.
        Response response = this.restletClient.handle(request);
        if (Status.SUCCESS_OK.equals(response.getStatus())) {
            return readResponse(response);
        }
        if (response.getEntity() != null) {
            response.getEntity().release();
        }
        if (response.getStatus().isRedirection()) {
            // Redirects are followed recursively with the same user agent but without the cookies,
            // and a redirect back to an address already visited gives null.
            return openURL(response.getLocationRef().toUrl(), userAgent, null, visited);
        }

        return null;
    }

    protected String readResponse(Response response) throws IOException {
        // Only the first declared encoding is considered. Gzip and zip bodies are unpacked, and
        // the body is always decoded as UTF-8.
        Encoding responseEncoding = (response.getEntity().getEncodings().size() > 0) ? response.getEntity().getEncodings().get(0) : null;
        if (responseEncoding == Encoding.GZIP) {
            return StringUtils.readStreamAsString(ZipUtils.unGzipSingleFile(response.getEntity().getStream()), "UTF-8");
        }
        if (responseEncoding == Encoding.ZIP) {
            return StringUtils.readStreamAsString(ZipUtils.unZipSingleFile(response.getEntity().getStream()), "UTF-8");
        }

        return StringUtils.readStreamAsString(response.getEntity().getStream(), "UTF-8");
    }

    /**
     * @return user agent of FFmpeg used in HTTP requests
     */
    protected final String getFFmpegUserAgent() {
        return FFMPEGWrapper.getFFmpegUserAgent();
    }

    @Override
    public int hashCode() {
        // The hash uses only the extractor name, consistent with equals.
        int prime = 31;
        int result = 1;
        result = prime * result + ((getExtractorName() == null) ? 0 : getExtractorName().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Class names are compared rather than Class objects, so same-named classes loaded by
        // different class loaders still compare equal.
        if (!getClass().getName().equals(obj.getClass().getName())) {
            return false;
        }
        AbstractUrlExtractor other = (AbstractUrlExtractor) obj;
        if (getExtractorName() == null) {
            if (other.getExtractorName() != null) {
                return false;
            }
        } else if (!getExtractorName().equals(other.getExtractorName())) {
            return false;
        }
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Releases the HTTP client when the extractor is garbage-collected.
        this.restletClient.stop();
    }
}

/*
 * Fetches URL content as text, bytes or open streams. Each fetch goes through prepareConnection,
 * which applies credentials taken from the URL, timeouts and an optional User-Agent, and then
 * through retrieveStreamFromConnection, which follows 301, 302 and 303 redirects by recursion
 * before opening the body. The methods that return an InputStream leave closing it to the caller.
 */
package org.zensaria.util;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClient {
    private static final Logger log = LoggerFactory.getLogger(HttpClient.class);
    private static final int CONNECT_TIMEOUT = 20000;
    private static final int READ_TIMEOUT = 30000;

    public static String retrieveTextFileFromURL(String url, String encoding) throws FileNotFoundException, IOException {
        return StringUtils.readStreamAsString(getStreamFromURL(url), encoding);
    }

    /**
     * The response body is gunzipped before it is decoded as text.
     */
    public static String retrieveGZippedTextFileFromURL(String url, String encoding) throws FileNotFoundException, IOException {
        return StringUtils.readStreamAsString(ZipUtils.unGzipSingleFile(getStreamFromURL(url)), encoding);
    }

    /**
     * The User-Agent is passed along, so redirected requests send it too. The stream is closed
     * here once fully read.
     */
    public static byte[] retrieveBinaryFileFromURL(String url, String userAgent) throws FileNotFoundException, IOException {
        URLConnection connection = prepareConnection(url, userAgent);
        InputStream in = retrieveStreamFromConnection(connection, userAgent, true);
        try {
            return readBytesFromStream(in);
        } finally {
            in.close();
        }
    }

    public static byte[] retrieveBinaryFileFromURL(String url) throws FileNotFoundException, IOException {
        return retrieveBinaryFileFromURL(url, null);
    }

    public static InputStream getStreamFromURL(String url) throws IOException {
        URLConnection connection = prepareConnection(url, null);
        return retrieveStreamFromConnection(connection, null, false);
    }

    public static InputStream retrieveBinaryStreamFromURL(String url) throws FileNotFoundException, IOException {
        URLConnection connection = prepareConnection(url, null);
        return retrieveStreamFromConnection(connection, null, true);
    }

    public static InputStream getShoutCastStream(String urlString) throws IOException {
        return IcyInputStream.create(urlString);
    }

    /**
     * Opens a bare connection with no credentials or timeouts. It returns -1 when the server gives
     * no length, and null on an IOException.
     */
    public static Long getContentSize(URL contentURL) {
        try {
            URLConnection connection = contentURL.openConnection();
            long contentLength = connection.getContentLengthLong();
            return Long.valueOf(contentLength);
        } catch (IOException e) {
        }
        return null;
    }

    private static byte[] readBytesFromStream(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        byte[] data = new byte[2048];
        int nRead;
        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }

    private static URLConnection prepareConnection(String url, String userAgent) throws IOException {
        URL fileURL = new URL(url);

        URLConnection connection = HttpUtils.getUrlConnection(fileURL, HttpUtils.getCredentialsFormUrl(url));
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(30000);
        // The header is set only for a non-empty agent; otherwise the platform default is sent.
        if (ObjectValidator.isNotEmpty(userAgent)) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return connection;
    }

    /**
     * Only 301, 302 and 303 responses are followed; any other status, including errors, falls
     * through to opening the body. Connections that are not HTTP, such as file URLs, skip the
     * status check.
     */
    private static InputStream retrieveStreamFromConnection(URLConnection conn, String userAgent, boolean binary) throws IOException {
        if ((conn instanceof HttpURLConnection)) {
            int status = ((HttpURLConnection)conn).getResponseCode();
            boolean redirect = (status == 302) || (status == 301) || (status == 303);
            if (redirect) {
                // The Location header is resolved against the current URL, so relative redirect
                // targets work.
                String newUrl = new URL(conn.getURL(), conn.getHeaderField("Location")).toString();
                log.debug("Redirect detected, opening target URL: " + newUrl);
                return retrieveStreamFromConnection(prepareConnection(newUrl, userAgent), userAgent, binary);
            }
            // When binary is false, the body comes from getContent and is cast to InputStream.
            return binary ? conn.getInputStream() : (InputStream)conn.getContent();
        }
        return binary ? conn.getInputStream() : (InputStream)conn.getContent();
    }
}

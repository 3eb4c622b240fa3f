/*
 * Helpers for HTTP work built on Apache HttpCore header and message types and the JDK URL classes:
 * they recognise URL forms, read a max-age number from a header, and render requests, responses
 * and headers as one-line log strings. They also do UTF-8 URL encoding and decoding. Credentials
 * embedded in a URL can be pulled out with getCredentialsFormUrl and passed to getUrlConnection,
 * which sends them as a Basic Authorization header. The class holds no state beyond its
 * precompiled patterns.
 */
package org.zensaria.util;

import com.sun.syndication.io.impl.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class HttpUtils {
    /**
     * Captures the first run of digits anywhere in the header value, so "max-age=3600" yields
     * "3600".
     */
    private static final Pattern maxAgePattern = Pattern.compile("([\\d]+)");
    private static final Pattern uriPattern = Pattern.compile("^.+?://.+");

    /**
     * Regex pattern to match URL in format: {scheme}://{user}:{password}@{server}
     */
    private static final Pattern urlPattern = Pattern.compile("(.*)://(\\S+):(\\S+)@(.*)?");

    public static boolean isHttpUrl(String url) {
        String lowercaseUrl = StringUtils.localeSafeToLowercase(url);
        return (url != null && (lowercaseUrl.startsWith("http://") || lowercaseUrl.startsWith("https://")));
    }

    public static boolean isUri(String uri) {
        return uriPattern.matcher(uri).matches();
    }

    /**
     * Returns 0 when the header is null, when its value does not begin with "max-age", or when no
     * digits follow; for "max-age=600" the digit pattern finds 600.
     */
    public static int getMaxAgeFromHeader(Header header) {
        if (header != null) {
            String headerValue = header.getValue();
            if (headerValue.startsWith("max-age")) {
                Matcher m = maxAgePattern.matcher(headerValue);
                if (m.find()) {
                    return Integer.valueOf(m.group(1)).intValue();
                }
            }
        }

        return 0;
    }

    public static String requestToString(HttpRequest request) {
        StringBuffer sb = new StringBuffer();
        sb.append(request.getRequestLine().toString());
        sb.append(", headers = ");
        sb.append(headersToString(request.getAllHeaders()));
        return sb.toString();
    }

    public static String headersToString(Header[] headers) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        List<String> headersList = new ArrayList<String>();
        for (Header header : headers) {
            headersList.add(header.getName() + ": " + header.getValue());
        }
        sb.append(CollectionUtils.listToCSV(headersList, ",", false));
        sb.append("]");
        return sb.toString();
    }

    /**
     * Same format as the array overload, iterating the map in its own entry order.
     */
    public static String headersToString(Map<String, String> headers) {
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        List<String> headersList = new ArrayList<String>();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            headersList.add(header.getKey() + ": " + header.getValue());
        }
        sb.append(CollectionUtils.listToCSV(headersList, ",", false));
        sb.append("]");
        return sb.toString();
    }

    public static String responseToString(HttpResponse response) {
        StringBuffer sb = new StringBuffer();
        sb.append(response.getStatusLine().toString());
        sb.append(", headers = ");
        sb.append(headersToString(response.getAllHeaders()));
        return sb.toString();
    }

    public static String urlDecode(String value) {
        if (value != null) {
            try {
                // UTF-8 is a charset every Java platform must support, so the checked exception is
                // only rethrown unchecked; a null input returns null rather than failing.
                return URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    public static String urlEncode(String value) {
        if (value != null) {
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Returns username and password from given URL
     * 
     * @param url
     *            in a format {scheme}://{user}:{password}@{server}
     * @return String[0] = username; String[1]=password; can be null if no matching pattern found
     */
    public static String[] getCredentialsFormUrl(String url) {
        Matcher m = urlPattern.matcher(url);
        if (!m.matches()) {
            return null;
        }
        String user = HttpUtils.urlDecode(m.group(2));
        String password = HttpUtils.urlDecode(m.group(3));
        return new String[] { user, password };
    }

    /**
     * Gets URL connection with injected user credentials if available.
     * 
     * @param url
     *            URL
     * @param credentials
     *            optional credentials array; String[0] = user; String[1] = password
     * @throws IOException
     *             when connecting to the server fail
     */
    public static URLConnection getUrlConnection(URL url, String[] credentials) throws IOException {
        // Without credentials the connection is returned untouched; with them, credentials[0] and
        // credentials[1] must both be present, since both are read.
        if (credentials == null) {
            return url.openConnection();
        } else {
            URLConnection uc = url.openConnection();
            // For user "bob" and password "pw" this builds "bob:pw", whose bytes are
            // Base64-encoded after "Basic " to form the header value.
            String val = new StringBuffer(credentials[0]).append(":").append(credentials[1]).toString();
            byte[] base = val.getBytes();
            String authorizationString = "Basic " + new String(Base64.encode(base));
            uc.setRequestProperty("Authorization", authorizationString);
            return uc;
        }
    }

    public static String getHostName(String url) throws URISyntaxException {
        if (ObjectValidator.isEmpty(url)) {
            return null;
        }
        URI uri = null;
        if (!isUri(url)) {
            uri = new URI("http://" + url);
        } else {
            uri = new URI(url);
        }
        return uri.getHost();
    }

    /**
     * Splits on '&' and then on each pair's first '=', decoding both sides and keeping insertion
     * order in the LinkedHashMap; "a=1&b&a=2" gives a→"2" (the repeated key replaces the value but
     * keeps its first position) and b→null.
     */
    public static Map<String, String> splitQuery(String query) {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            query_pairs.put(urlDecode(idx < 0 ? pair : pair.substring(0, idx)), urlDecode(idx < 0 ? null : pair.substring(idx + 1)));
        }
        return query_pairs;
    }
}

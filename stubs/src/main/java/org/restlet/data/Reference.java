// Stand-in for Restlet 2.x org.restlet.data.Reference (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * A URI split into scheme, host, port, raw (still %-encoded) path and raw query. Parsed by hand so
 * that whatever a client sent on the request line is accepted.
 */
public final class Reference {

    private final String scheme;
    private final String hostDomain;
    private final int hostPort;
    private final String path;
    private final String query;
    private final String fragment;

    public Reference(String uri) {
        String rest = uri == null ? "" : uri.trim();
        String frag = null;
        int hash = rest.indexOf('#');
        if (hash >= 0) {
            frag = rest.substring(hash + 1);
            rest = rest.substring(0, hash);
        }
        String q = null;
        int qm = rest.indexOf('?');
        if (qm >= 0) {
            q = rest.substring(qm + 1);
            rest = rest.substring(0, qm);
        }
        String sch = null;
        String host = null;
        int port = -1;
        int sep = rest.indexOf("://");
        if (sep > 0 && rest.substring(0, sep).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            sch = rest.substring(0, sep);
            rest = rest.substring(sep + 3);
            int slash = rest.indexOf('/');
            String authority = slash >= 0 ? rest.substring(0, slash) : rest;
            rest = slash >= 0 ? rest.substring(slash) : "";
            // Any user info before '@' is dropped. toString therefore rebuilds the URI without it,
            // whereas Restlet's Reference keeps and returns the text it was given.
            int at = authority.lastIndexOf('@');
            if (at >= 0) {
                authority = authority.substring(at + 1);
            }
            String[] hp = splitHostPort(authority);
            host = hp[0];
            if (hp[1] != null) {
                try {
                    port = Integer.parseInt(hp[1]);
                } catch (NumberFormatException e) {
                    port = -1;
                }
            }
        }
        this.scheme = sch;
        this.hostDomain = host;
        this.hostPort = port;
        this.path = rest;
        this.query = q;
        this.fragment = frag;
    }

    /** Splits "host:port" / "[v6]:port" into {host, port-or-null}. */
    public static String[] splitHostPort(String authority) {
        if (authority == null) {
            return new String[] { null, null };
        }
        String a = authority.trim();
        if (a.startsWith("[")) {
            int end = a.indexOf(']');
            if (end > 0) {
                String h = a.substring(0, end + 1);
                String p = (a.length() > end + 2 && a.charAt(end + 1) == ':') ? a.substring(end + 2) : null;
                return new String[] { h, p };
            }
        }
        int colon = a.lastIndexOf(':');
        if (colon >= 0 && a.indexOf(':') == colon) {
            return new String[] { a.substring(0, colon), a.substring(colon + 1) };
        }
        return new String[] { a, null };
    }

    /** Decodes %-escapes (and '+') as UTF-8; a malformed escape leaves the text unchanged. */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Form-encodes as UTF-8. */
    public static String encode(String s) {
        if (s == null) {
            return null;
        }
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    public String getScheme() {
        return scheme;
    }

    public String getHostDomain() {
        return hostDomain;
    }

    /** The explicit port, or -1 when the reference has none. */
    public int getHostPort() {
        return hostPort;
    }

    /** The raw, still %-encoded path. */
    public String getPath() {
        return path;
    }

    /** The raw query, or null. */
    public String getQuery() {
        return query;
    }

    public String getQuery(boolean decode) {
        return decode ? decode(query) : query;
    }

    public boolean isAbsolute() {
        return scheme != null;
    }

    public URL toUrl() {
        try {
            return new URL(toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Not a URL: " + toString(), e);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (scheme != null) {
            sb.append(scheme).append("://");
            if (hostDomain != null) {
                sb.append(hostDomain);
            }
            if (hostPort >= 0) {
                sb.append(':').append(hostPort);
            }
        }
        sb.append(path);
        if (query != null) {
            sb.append('?').append(query);
        }
        if (fragment != null) {
            sb.append('#').append(fragment);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Reference) && o.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}

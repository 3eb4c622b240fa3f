// Stand-in for Restlet 2.x org.restlet.data.MediaType (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

import java.util.Locale;

/**
 * A media type name such as "application/xml". The name is kept as given (it may carry
 * parameters); equality compares the type without parameters, ignoring case.
 */
public final class MediaType {

    public static final MediaType ALL = new MediaType("*/*");
    public static final MediaType APPLICATION_JSON = new MediaType("application/json");
    public static final MediaType APPLICATION_XML = new MediaType("application/xml");
    public static final MediaType APPLICATION_OCTET_STREAM = new MediaType("application/octet-stream");
    public static final MediaType APPLICATION_WWW_FORM = new MediaType("application/x-www-form-urlencoded");
    public static final MediaType TEXT_PLAIN = new MediaType("text/plain");
    public static final MediaType TEXT_XML = new MediaType("text/xml");
    public static final MediaType TEXT_HTML = new MediaType("text/html");
    public static final MediaType TEXT_CSS = new MediaType("text/css");
    public static final MediaType TEXT_JAVASCRIPT = new MediaType("text/javascript");
    public static final MediaType IMAGE_JPEG = new MediaType("image/jpeg");
    public static final MediaType IMAGE_PNG = new MediaType("image/png");
    public static final MediaType IMAGE_ICON = new MediaType("image/x-icon");

    private final String name;

    public MediaType(String name) {
        this.name = name == null ? "" : name.trim();
    }

    /** Returns null for a null or empty name. */
    public static MediaType valueOf(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return new MediaType(name);
    }

    public String getName() {
        return name;
    }

    /** The type without parameters, lower case, e.g. "text/plain" for "text/plain; charset=UTF-8". */
    public String getBaseName() {
        int i = name.indexOf(';');
        return (i >= 0 ? name.substring(0, i) : name).trim().toLowerCase(Locale.ROOT);
    }

    /** The value of a parameter of the name (e.g. "charset"), or null. */
    public String getParameter(String parameter) {
        String[] parts = name.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase(parameter)) {
                String v = parts[i].substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof MediaType) && ((MediaType) o).getBaseName().equals(getBaseName());
    }

    @Override
    public int hashCode() {
        return getBaseName().hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Restlet 2.x org.restlet.data.Encoding (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

import java.util.Locale;

/**
 * Content encoding. {@link #valueOf(String)} maps known names to the constant instances, so
 * callers may compare with ==.
 */
public final class Encoding {

    public static final Encoding GZIP = new Encoding("gzip");
    public static final Encoding ZIP = new Encoding("zip");
    public static final Encoding DEFLATE = new Encoding("deflate");
    public static final Encoding IDENTITY = new Encoding("identity");

    private final String name;

    public Encoding(String name) {
        this.name = name;
    }

    public static Encoding valueOf(String name) {
        if (name == null) {
            return null;
        }
        String n = name.trim().toLowerCase(Locale.ROOT);
        if (n.equals("gzip") || n.equals("x-gzip")) {
            return GZIP;
        }
        if (n.equals("zip")) {
            return ZIP;
        }
        if (n.equals("deflate")) {
            return DEFLATE;
        }
        if (n.equals("identity")) {
            return IDENTITY;
        }
        return new Encoding(n);
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Encoding) && ((Encoding) o).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        return name.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

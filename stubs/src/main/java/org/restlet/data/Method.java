// Stand-in for Restlet 2.x org.restlet.data.Method (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/**
 * HTTP method. {@link #valueOf(String)} returns the canonical constant for a known name, so
 * callers may compare with ==.
 */
public final class Method {

    public static final Method GET = new Method("GET");
    public static final Method PUT = new Method("PUT");
    public static final Method POST = new Method("POST");
    public static final Method DELETE = new Method("DELETE");
    public static final Method OPTIONS = new Method("OPTIONS");
    public static final Method HEAD = new Method("HEAD");

    private final String name;

    public Method(String name) {
        this.name = name;
    }

    public static Method valueOf(String name) {
        if (name == null) {
            return null;
        }
        for (Method m : new Method[] { GET, PUT, POST, DELETE, OPTIONS, HEAD }) {
            if (m.name.equalsIgnoreCase(name)) {
                return m;
            }
        }
        return new Method(name.toUpperCase(java.util.Locale.ROOT));
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Method) && ((Method) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Restlet 2.x org.restlet.data.Protocol (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** A protocol name and version; only HTTP is used. */
public final class Protocol {

    public static final Protocol HTTP = new Protocol("HTTP", "1.1");

    private final String name;
    private final String version;

    public Protocol(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof Protocol) && ((Protocol) o).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        return name.toUpperCase(java.util.Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name + "/" + version;
    }
}

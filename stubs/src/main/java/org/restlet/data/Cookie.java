// Stand-in for Restlet 2.x org.restlet.data.Cookie (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** A request cookie (name and value). */
public final class Cookie {

    private final String name;
    private final String value;

    public Cookie(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}

// Stand-in for Restlet 2.x org.restlet.data.CacheDirective (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** One Cache-Control directive, kept as its full text (e.g. "no-cache"). */
public final class CacheDirective {

    private final String name;

    public CacheDirective(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

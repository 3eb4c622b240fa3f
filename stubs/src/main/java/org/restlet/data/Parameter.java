// Stand-in for Restlet 2.x org.restlet.data.Parameter (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** A name/value pair (form field, query parameter or header). */
public final class Parameter {

    private final String name;
    private final String value;

    public Parameter(String name, String value) {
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
        return name + ": " + value;
    }
}

// Stand-in for Restlet 2.x org.restlet.data.Form (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.restlet.representation.Representation;
import org.restlet.representation.StringRepresentation;

/**
 * Ordered list of parameters. Used for query strings, form bodies and (as the
 * "org.restlet.http.headers" attribute) HTTP headers. Parsing and encoding use UTF-8.
 */
public class Form implements Iterable<Parameter> {

    /**
     * Restlet's Form is a List of parameters, but this stub's Form only implements Iterable, so
     * List methods such as remove, set or subList are not available here.
     */
    private final List<Parameter> parameters = new ArrayList<Parameter>();

    public Form() {
    }

    /** Parses "a=b&amp;c=d", URL-decoding names and values. Null or empty gives an empty form. */
    public Form(String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : null;
            parameters.add(new Parameter(Reference.decode(name), Reference.decode(value)));
        }
    }

    public Form(List<Parameter> parameters) {
        if (parameters != null) {
            this.parameters.addAll(parameters);
        }
    }

    public boolean add(String name, String value) {
        return parameters.add(new Parameter(name, value));
    }

    public boolean add(Parameter parameter) {
        return parameters.add(parameter);
    }

    public String getFirstValue(String name) {
        return getFirstValue(name, false);
    }

    public String getFirstValue(String name, boolean ignoreCase) {
        for (Parameter p : parameters) {
            if (ignoreCase ? p.getName().equalsIgnoreCase(name) : p.getName().equals(name)) {
                return p.getValue();
            }
        }
        return null;
    }

    public List<String> getValuesList(String name, boolean ignoreCase) {
        List<String> values = new ArrayList<String>();
        for (Parameter p : parameters) {
            if (ignoreCase ? p.getName().equalsIgnoreCase(name) : p.getName().equals(name)) {
                values.add(p.getValue());
            }
        }
        return values;
    }

    public int size() {
        return parameters.size();
    }

    public Parameter get(int index) {
        return parameters.get(index);
    }

    @Override
    public Iterator<Parameter> iterator() {
        return parameters.iterator();
    }

    /** "a=b&amp;c=d" with names and values URL-encoded. */
    public String getQueryString() {
        StringBuilder sb = new StringBuilder();
        for (Parameter p : parameters) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(Reference.encode(p.getName()));
            if (p.getValue() != null) {
                sb.append('=').append(Reference.encode(p.getValue()));
            }
        }
        return sb.toString();
    }

    /** An application/x-www-form-urlencoded body (UTF-8). */
    public Representation getWebRepresentation() {
        return new StringRepresentation(getQueryString(), MediaType.APPLICATION_WWW_FORM);
    }

    @Override
    public String toString() {
        return parameters.toString();
    }
}

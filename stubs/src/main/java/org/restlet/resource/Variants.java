// Part of the Restlet 2.x stand-in (org.restlet.resource annotations); written from Zensaria's own calls, not the Restlet source.
package org.restlet.resource;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.restlet.data.MediaType;

/** Reads @Get/@Put/@Post/@Delete: the HTTP method and the input/output variant extensions. */
final class Variants {

    final org.restlet.data.Method httpMethod;
    final List<String> inputs = new ArrayList<String>();
    final List<String> outputs = new ArrayList<String>();

    private Variants(org.restlet.data.Method httpMethod, String value) {
        this.httpMethod = httpMethod;
        if (value != null) {
            for (String variant : value.split("\\|")) {
                String v = variant.trim().toLowerCase(Locale.ROOT);
                if (v.isEmpty()) {
                    continue;
                }
                int colon = v.indexOf(':');
                if (colon >= 0) {
                    addAll(inputs, v.substring(0, colon));
                    addAll(outputs, v.substring(colon + 1));
                } else {
                    addAll(outputs, v);
                }
            }
        }
    }

    private static void addAll(List<String> list, String exts) {
        for (String e : exts.split("\\+")) {
            if (!e.trim().isEmpty()) {
                list.add(e.trim());
            }
        }
    }

    /** Null when the method carries none of the annotations. */
    static Variants of(java.lang.reflect.Method m) {
        for (Annotation a : m.getAnnotations()) {
            if (a instanceof Get) {
                return new Variants(org.restlet.data.Method.GET, ((Get) a).value());
            }
            if (a instanceof Put) {
                return new Variants(org.restlet.data.Method.PUT, ((Put) a).value());
            }
            if (a instanceof Post) {
                return new Variants(org.restlet.data.Method.POST, ((Post) a).value());
            }
            if (a instanceof Delete) {
                return new Variants(org.restlet.data.Method.DELETE, ((Delete) a).value());
            }
        }
        return null;
    }

    static MediaType mediaTypeOf(String extension) {
        if (extension == null) {
            return null;
        }
        switch (extension) {
        case "xml": return MediaType.APPLICATION_XML;
        case "json": return MediaType.APPLICATION_JSON;
        case "txt": return MediaType.TEXT_PLAIN;
        case "html": return MediaType.TEXT_HTML;
        case "css": return MediaType.TEXT_CSS;
        case "js": return MediaType.TEXT_JAVASCRIPT;
        case "png": return MediaType.IMAGE_PNG;
        case "jpg": return MediaType.IMAGE_JPEG;
        default: return null;
        }
    }

    boolean outputAllows(String ext) {
        return outputs.contains(ext);
    }

    MediaType firstOutput() {
        return outputs.isEmpty() ? null : mediaTypeOf(outputs.get(0));
    }

    MediaType firstInput() {
        return inputs.isEmpty() ? null : mediaTypeOf(inputs.get(0));
    }
}

// Stand-in for Restlet 2.x org.restlet.Message (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.restlet.data.CacheDirective;
import org.restlet.representation.Representation;

/** Common part of requests and responses: attributes, entity and cache directives. */
public abstract class Message {

    /** Attribute holding a Form with the HTTP headers of the message. */
    public static final String HEADERS_ATTRIBUTE = "org.restlet.http.headers";

    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    private volatile Representation entity;
    private List<CacheDirective> cacheDirectives = new ArrayList<CacheDirective>();

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
    }

    /** The entity as text, or null without an entity or when it cannot be read. */
    public String getEntityAsText() {
        Representation e = entity;
        if (e == null) {
            return null;
        }
        try {
            return e.getText();
        } catch (IOException ex) {
            return null;
        }
    }

    public List<CacheDirective> getCacheDirectives() {
        return cacheDirectives;
    }

    public void setCacheDirectives(List<CacheDirective> cacheDirectives) {
        this.cacheDirectives = cacheDirectives != null ? new ArrayList<CacheDirective>(cacheDirectives) : new ArrayList<CacheDirective>();
    }
}

// Stand-in for Restlet 2.x org.restlet.engine.Edition (written from Zensaria's own calls; not the Restlet source).
package org.restlet.engine;

/** The edition this code runs as; always the Java SE one. */
public enum Edition {
    JSE, GWT;

    public static final Edition CURRENT = JSE;
}

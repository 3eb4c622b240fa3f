// Stand-in for Restlet 2.x org.restlet.Uniform (written from Zensaria's own calls; not the Restlet source).
package org.restlet;

/** Anything that can handle a call. */
public interface Uniform {

    void handle(Request request, Response response);
}

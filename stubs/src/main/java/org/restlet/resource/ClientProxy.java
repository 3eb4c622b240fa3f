// Stand-in for Restlet 2.x org.restlet.resource.ClientProxy (written from Zensaria's own calls; not the Restlet source).
package org.restlet.resource;

/** Implemented by every proxy made by {@link ClientResource#create(String, Class)}. */
public interface ClientProxy {

    ClientResource getClientResource();
}

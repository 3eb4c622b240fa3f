// Stand-in for Restlet 2.x org.restlet.data.ServerInfo (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** Server-side facts written into the response (only Accept-Ranges). */
public final class ServerInfo {

    private boolean acceptingRanges;

    public boolean isAcceptingRanges() {
        return acceptingRanges;
    }

    public void setAcceptingRanges(boolean acceptingRanges) {
        this.acceptingRanges = acceptingRanges;
    }
}

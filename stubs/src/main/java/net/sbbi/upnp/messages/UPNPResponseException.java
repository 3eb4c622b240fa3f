// Stand-in for SBBI UPnP library net.sbbi.upnp.messages.UPNPResponseException (written from Zensaria's own calls; not the library source).
package net.sbbi.upnp.messages;

/** A UPnP error answer from a device (error code and description). */
public class UPNPResponseException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int detailErrorCode;

    public UPNPResponseException(int detailErrorCode, String detailErrorDescription) {
        super(detailErrorCode + " " + detailErrorDescription);
        this.detailErrorCode = detailErrorCode;
    }

    public int getDetailErrorCode() {
        return detailErrorCode;
    }
}

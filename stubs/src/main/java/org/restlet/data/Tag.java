// Stand-in for Restlet 2.x org.restlet.data.Tag (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** An entity tag; {@link #format()} gives the ETag header value. */
public final class Tag {

    private final String opaque;
    private final boolean weak;

    public Tag(String opaque) {
        this(opaque, false);
    }

    public Tag(String opaque, boolean weak) {
        this.opaque = opaque;
        this.weak = weak;
    }

    public String getName() {
        return opaque;
    }

    public String format() {
        return (weak ? "W/" : "") + "\"" + opaque + "\"";
    }

    @Override
    public String toString() {
        return format();
    }
}

// Stand-in for Restlet 2.x org.restlet.data.Preference (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

/** A preferred metadata value with its quality (0..1). */
public final class Preference<T> {

    private final T metadata;
    private final float quality;

    public Preference(T metadata) {
        this(metadata, 1.0f);
    }

    public Preference(T metadata, float quality) {
        this.metadata = metadata;
        this.quality = quality;
    }

    public T getMetadata() {
        return metadata;
    }

    public float getQuality() {
        return quality;
    }

    @Override
    public String toString() {
        return metadata + ";q=" + quality;
    }
}

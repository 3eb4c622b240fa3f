package org.zensaria.library.online.feed.module.itunes;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * iTunes Podcast image
 */
public class Image implements Serializable, Cloneable, Comparable<Image> {
    private static final long serialVersionUID = 7603218208987752391L;
    private java.net.URL url;
    private Integer width;
    private Integer height;

    public Image(URL url, Integer width, Integer height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    /**
     * @return URL for the image
     */
    public URL getUrl() {
        return url;
    }

    /**
     * @return Width of the image
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * @return Height of the image
     */
    public Integer getHeight() {
        return height;
    }

    /**
     * Clone of this image
     *
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // The copy gets a URL rebuilt from its string form and new Integer boxes, and null fields
        // stay null. If the URL string cannot be parsed again, null is returned instead of a copy.
        try {
            return new Image(getUrl() != null ? new URL(getUrl().toString()) : null,
                    getWidth() != null ? new Integer(getWidth().intValue()) : null,
                    getHeight() != null ? new Integer(getHeight().intValue()) : null);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Natural ordering is based on size (preferring wider images, or if not available, taller images has precedence)
     *
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(Image o) {
        // Width decides only when both images have it, otherwise height when both have it. Widths
        // 300 and 600 give a negative result, so wider images sort later in ascending order.
        if (getWidth() != null && o.getWidth() != null) {
            return getWidth().compareTo(o.getWidth());
        } else if (getHeight() != null && o.getHeight() != null) {
            return getHeight().compareTo(o.getHeight());
        } else {
            // When no dimension is known on both sides, the two images count as equal.
            return 0;
        }
    }

}

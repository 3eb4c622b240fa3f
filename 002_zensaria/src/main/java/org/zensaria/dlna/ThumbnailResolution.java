/*
 * Names the two thumbnail resolution choices, DLNA and HD.
 */
package org.zensaria.dlna;

public enum ThumbnailResolution {
    DLNA, HD;
}

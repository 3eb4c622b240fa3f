/*
 * Lists image formats and maps exact lowercase names to them. It returns null for a null or
 * unrecognised name such as "jpg" or "JPEG".
 */
package org.zensaria.dlna;

public enum ImageContainer {
    JPEG, PNG, GIF, RAW;

    public static ImageContainer getByName(String name) {
        if (name != null) {
            if (name.equals("jpeg")) {
                return JPEG;
            } else if (name.equals("gif")) {
                return GIF;
            } else if (name.equals("png")) {
                return PNG;
            } else if (name.equals("raw")) {
                return RAW;
            }
        }
        return null;
    }
}

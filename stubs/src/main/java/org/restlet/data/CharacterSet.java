// Stand-in for Restlet 2.x org.restlet.data.CharacterSet (written from Zensaria's own calls; not the Restlet source).
package org.restlet.data;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/** A character set name. */
public final class CharacterSet {

    public static final CharacterSet UTF_8 = new CharacterSet("UTF-8");

    private final String name;

    public CharacterSet(String name) {
        this.name = name;
    }

    public static CharacterSet valueOf(String name) {
        if (name == null || name.trim().isEmpty()) {
            return null;
        }
        return "UTF-8".equalsIgnoreCase(name.trim()) ? UTF_8 : new CharacterSet(name.trim());
    }

    public String getName() {
        return name;
    }

    /** The JDK charset; UTF-8 when the name is unknown. */
    public Charset toCharset() {
        try {
            return Charset.forName(name);
        } catch (RuntimeException e) {
            return StandardCharsets.UTF_8;
        }
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof CharacterSet) && ((CharacterSet) o).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        return name.toUpperCase(java.util.Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}

// Stand-in for Restlet 2.x org.restlet.engine.io.BioUtils (written from Zensaria's own calls; not the Restlet source).
package org.restlet.engine.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.restlet.data.CharacterSet;

/** Blocking stream helpers. */
public final class BioUtils {

    private BioUtils() {
    }

    /** Copies everything from input to output; the input is closed in all cases. */
    public static void copy(InputStream input, OutputStream output) throws IOException {
        if (input == null) {
            return;
        }
        try {
            byte[] buf = new byte[16384];
            int n;
            while ((n = input.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
            output.flush();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                // the copy result stands
            }
        }
    }

    /** Reads the whole stream as text (UTF-8 when no character set) and closes it; null for null. */
    public static String toString(InputStream input, CharacterSet characterSet) throws IOException {
        if (input == null) {
            return null;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(input, bos);
        return new String(bos.toByteArray(), characterSet != null ? characterSet.toCharset() : StandardCharsets.UTF_8);
    }

    public static String toString(InputStream input) throws IOException {
        return toString(input, null);
    }
}

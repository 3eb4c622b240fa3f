/*
 * Holds a sample aspect ratio as a "w:h" string, using "1:1" when given null, and turns it into a
 * float when asked.
 */
package org.zensaria.dlna;

import java.io.Serializable;

public class SourceAspectRatio implements Serializable {

    private static final long serialVersionUID = -8005554151258629559L;

    private final String sar;

    public static SourceAspectRatio square() {
        return new SourceAspectRatio(null);
    }

    public SourceAspectRatio(String sar) {
        this.sar = (sar != null) ? sar : "1:1";
    }

    public boolean isSquarePixels() {
        // Anything within 0.01 of 1 counts as square: "201:200" gives 1.005 and passes.
        return Math.abs(1 - getSar()) < 0.01;
    }

    public Float getSar() {
        // The string must split into exactly two parts, or the result falls back to 1, as it does
        // when a part is not a number. "1:0" gives Infinity without throwing, so isSquarePixels
        // returns false for it.
        String[] sarRatio = sar.split(":");
        if (sarRatio.length == 2) {
            try {
                return Float.parseFloat(sarRatio[0]) / Float.parseFloat(sarRatio[1]);
            } catch (Exception e) {
                // ignore
            }
        }
        return 1F;
    }

    @Override
    public String toString() {
        return sar;
    }

}

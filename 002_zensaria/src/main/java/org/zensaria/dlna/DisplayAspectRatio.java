/*
 * Compares a video's display aspect ratio, derived from its width, height and sample aspect ratio,
 * with the one supported ratio, 16:9.
 */
package org.zensaria.dlna;

import java.text.DecimalFormat;

public enum DisplayAspectRatio {
    DAR_16_9(16, 9);

    private int x;
    private int y;
    private static DecimalFormat df = new DecimalFormat("##.##");

    private DisplayAspectRatio(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public float getRatio() {
        return (float) x / (float) y;
    }

    /**
     * The display ratio is sar times width over height, e.g. 1440x1080 with sar 1.3333 gives about
     * 1.7777.
     */
    public static float getRatio(int width, int height, float sar) {
        return sar * (float) width / (float) height;
    }

    /**
     * Both ratios are formatted to at most two decimals before comparing, so 16/9 and 1.7777 both
     * become "1.78" and count as equal.
     */
    public boolean isEqualTo(int width, int height, float sar) {
        return df.format(getRatio()).equals(df.format(getRatio(width, height, sar)));
    }

    /**
     * Only the exact text "16:9" is accepted; anything else throws IllegalArgumentException.
     */
    public static DisplayAspectRatio fromString(String dar) {
        if (dar.equals("16:9")) {
            return DAR_16_9;
        } else {
            throw new IllegalArgumentException("DAR " + dar + " is not supported");
        }
    }
}

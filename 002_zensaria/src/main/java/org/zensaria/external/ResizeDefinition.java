/*
 * Describes a resize as the output frame size, the size of the picture inside it, and flags
 * recording which aspect or height changes apply.
 */
package org.zensaria.external;

public class ResizeDefinition {

    // output feed dimensions
    public int width;

    public int height;

    // media dimensions
    public int contentWidth;

    public int contentHeight;

    boolean darChanged;

    boolean sarChangedToSquarePixels;

    boolean heightChanged;

    /**
     * Uses the output size as the content size and leaves all flags false, so changed() returns
     * false.
     */
    public ResizeDefinition(int width, int height) {
        this.width = width;
        this.height = height;
        this.contentWidth = width;
        this.contentHeight = height;
    }

    public ResizeDefinition(int width, int height, int contentWidth, int contentHeight, boolean darChanged,
            boolean sarChanged, boolean heightChanged) {
        // Widths are rounded up to even, so 719 becomes 720 and 720 stays 720; heights are kept as
        // given.
        this.width = makeWidthMultiplyOf2(width);
        this.height = height;
        this.contentWidth = makeWidthMultiplyOf2(contentWidth);
        this.contentHeight = contentHeight;
        this.darChanged = darChanged;
        this.sarChangedToSquarePixels = sarChanged;
        this.heightChanged = heightChanged;
    }

    public boolean changed() {
        return darChanged || sarChangedToSquarePixels || heightChanged;
    }

    /**
     * Unlike changed, this ignores darChanged, so a display-aspect change on its own returns
     * false.
     */
    public boolean physicalDimensionsChanged() {
        return heightChanged || sarChangedToSquarePixels;
    }

    private int makeWidthMultiplyOf2(int width) {
        return ((width + 1) / 2) * 2;
    }
    
}

/*
 * Holds fixed display properties (width, height, color depth, text width and height, region count
 * and caption length) and scales coordinates onto the display. adjustAspect takes a coordinate
 * that is range corrected but not yet aspect corrected, multiplies X by the width and Y by the
 * height, and then marks it aspect corrected, so each coordinate is scaled at most once.
 */
package com.garrafen.proscript;

import com.garrafen.proscript.input.AdjustedCoordinate;

/**
 * Details about the device's display.
 */
public final class Display {

    private final int width;
    private final int height;
    private final int colorDepth;
    private final int textWidth;
    private final int textHeight;
    private final int regionCount;
    private final int captionLength;

    /**
     * Private and not called within this class, so other classes cannot create instances with new.
     */
    private Display(int width, int height, int colorDepth, int textWidth, int textHeight, int regionCount, int captionLength) {
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.textWidth = textWidth;
        this.textHeight = textHeight;
        this.regionCount = regionCount;
        this.captionLength = captionLength;
    }
    
    /**
     * The range check runs first, so a coordinate that is neither range nor aspect corrected is
     * reported as not range corrected. The object passed in is changed in place, and nothing is
     * returned.
     */
    public void adjustAspect(AdjustedCoordinate coord) {
        if (!coord.isRangeCorrected()) {
            throw new IllegalArgumentException("The coordinate must be range corrected before it can be aspect corrected.");
        }
        if (coord.isAspectCorrected()) {
            throw new IllegalArgumentException("The coordinate is already aspect corrected.");
        }
        // Each axis is scaled only by its own dimension. The aspect-corrected flag is set only
        // after both multiplications, so a second call throws instead of scaling the coordinate
        // again.
        coord.setX(coord.getX() * getWidth());
        coord.setY(coord.getY() * getHeight());
        coord.setAspectCorrected(true);
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("DisplayInformation: \n");
        buf.append("           width: ").append(width).append("\n");
        buf.append("          height: ").append(height).append("\n");
        buf.append("      colorDepth: ").append(colorDepth).append("\n");
        buf.append("       textWidth: ").append(textWidth).append("\n");
        buf.append("      textHeight: ").append(textHeight).append("\n");
        buf.append("     regionCount: ").append(regionCount).append("\n");
        buf.append("   captionLength: ").append(captionLength).append("\n");
        return buf.toString();
    }
    
    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getColorDepth() {
        return colorDepth;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public int getTextHeight() {
        return textHeight;
    }

    public int getRegionCount() {
        return regionCount;
    }

    public int getCaptionLength() {
        return captionLength;
    }
}

/*
 * Holds an immutable set of integer bounds, xMin, xMax, yMin and yMax, and exposes them through
 * getters. The bounds are either passed in directly or copied one by one from a proscript
 * CoordinateRange. Neither constructor checks that a minimum is not above its maximum.
 */
package com.garrafen.signandsave;

import com.garrafen.proscript.CoordinateRange;

/**
 * Coordinate range, copied from a {@link CoordinateRange} or given directly,
 * to provide to exporters.
 *
 */
public class SignAndSaveCoordinateRange {
    
    private final int xMin;
    private final int xMax;
    private final int yMin;
    private final int yMax;

    public SignAndSaveCoordinateRange(int xMin, int xMax, int yMin, int yMax) {
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }
    
    public SignAndSaveCoordinateRange(CoordinateRange range) {
        this.xMin = range.getXMin();
        this.xMax = range.getXMax();
        this.yMin = range.getYMin();
        this.yMax = range.getYMax();
    }

    @Override
    public String toString() {
        // Writes one bound per line under a "CoordinateRange:" header, for example "  xMin: 0"
        // followed by "  xMax: 10", with each line ending in a newline.
        StringBuilder sb = new StringBuilder();
        sb.append("CoordinateRange:\n");
        sb.append("  xMin: ").append(xMin).append("\n");
        sb.append("  xMax: ").append(xMax).append("\n");
        sb.append("  yMin: ").append(yMin).append("\n");
        sb.append("  yMax: ").append(yMax).append("\n");
        return sb.toString();
    }


    //////////////////////////////////  PUBLIC GETTERS  //////////////////////////
    
    
    
    public int getXMin() {
        return xMin;
    }

    public int getXMax() {
        return xMax;
    }

    public int getYMin() {
        return yMin;
    }

    public int getYMax() {
        return yMax;
    }
}

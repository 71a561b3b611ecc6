package com.garrafen.proscript.input;

import com.garrafen.proscript.CoordinateRange;
import com.garrafen.proscript.Display;

/**
 * A class representing adjusted coordinates.
 */
public class AdjustedCoordinate {

    /**
     * The adjusted X coordinate.
     */
    private double x;

    /**
     * The adjusted Y coordinate.
     */
    private double y;

    /**
     * {@code true} when the X and Y coordinates have been corrected for non-standard display aspect ratios.
     */
    private boolean aspectCorrected;

    /**
     * {@code true} when the X and Y coordinates have been adjusted based on an active coordinate range adjustment.
     */
    private boolean rangeCorrected;

    /**
     * The current pen state.
     */
    private boolean penDown;

    /**
     * Throws NullPointerException when coordinate is null. The integer pen position is widened to
     * double so that the range and aspect adjustments can produce fractional values.
     */
    @SuppressWarnings("javadoc")
    public AdjustedCoordinate(Coordinate coordinate, CoordinateRange range, Display display) {

        this.x = coordinate.getX();
        this.y = coordinate.getY();
        this.penDown = coordinate.isPenDown();
        // This must come after x, y and penDown are set, because this object is handed to the
        // range and display before the constructor returns.
        adjust(range, display);
    }

    @Override
    public String toString() {

        // The two correction flags are not printed.
        StringBuilder sb = new StringBuilder();

        sb.append("Adjusted Coordinate: \n");
        sb.append("    penDown: ").append(this.penDown).append("\n");
        sb.append("          x: ").append(this.x).append("\n");
        sb.append("          y: ").append(this.y).append("\n");

        return sb.toString();
    }

    /**
     * Order matters: range correction runs first and aspect correction works on its result.
     * Without a range neither step runs, even when a display is given, and x and y keep the
     * unadjusted values.
     */
    private void adjust(CoordinateRange range, Display display) {

        if (range != null) {
            range.rangeCoordinate(this);

            if (display != null) {
                display.adjustAspect(this);
            }
        }
    }

    /**
     * Returns the adjusted X coordinate.
     *
     * @return the adjusted X coordinate.
     */
    public double getX() {
        return this.x;
    }

    /**
     * Sets the adjusted X coordinate.
     *
     * @param x the adjusted X coordinate.
     */
    public void setX(double x) {
        this.x = x;
    }

    /**
     * Returns the adjusted Y coordinate.
     *
     * @return the adjusted Y coordinate.
     */
    public double getY() {
        return this.y;
    }

    /**
     * Sets the adjusted Y coordinate.
     *
     * @param y the adjusted Y coordinate.
     */
    public void setY(double y) {
        this.y = y;
    }

    /**
     * Returns {@code true} when the X and Y coordinates have been corrected for non-standard display aspect ratios.
     *
     * @return {@code true} when the X and Y coordinates have been corrected for non-standard display aspect ratios.
     */
    public boolean isAspectCorrected() {
        // This class never sets either correction flag itself. Both start false and change only
        // through their setters.
        return aspectCorrected;
    }

    /**
     * Sets a value indicating if the X and Y coordinates have been corrected for non-standard display aspect ratios.
     *
     * @param aspectCorrected the new aspect ratio correction state.
     */
    public void setAspectCorrected(boolean aspectCorrected) {
        this.aspectCorrected = aspectCorrected;
    }

    /**
     * Returns {@code true} when the X and Y coordinates have been adjusted based on an active coordinate range
     * adjustment.
     *
     * @return {@code true} when the X and Y coordinates have been adjusted based on an active coordinate range
     * adjustment.
     */
    public boolean isRangeCorrected() {
        return rangeCorrected;
    }

    /**
     * Sets a value indicating if the X and Y coordinates have been adjusted based on an active coordinate range
     * adjustment.
     *
     * @param rangeCorrected the new range correction state.
     */
    public void setRangeCorrected(boolean rangeCorrected) {
        this.rangeCorrected = rangeCorrected;
    }

    /**
     * Returns {@code true} if the pen is detected as down or {@code false} if the pen is detected as up.
     *
     * @return {@code true} if the pen is detected as down or {@code false} if the pen is detected as up.
     */
    public boolean isPenDown() {
        return this.penDown;
    }

    /**
     * Sets a value indicating if the pen is down.
     *
     * @param penDown {@code true} when the pen is detected as down or {@code false} when the pen is detected as up.
     */
    public void setPenDown(boolean penDown) {
        this.penDown = penDown;
    }
}

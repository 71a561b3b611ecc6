package com.garrafen.proscript.input;

/**
 * A class holding raw ADC scan values.
 */
public final class ADCScanValues {

    /**
     * The current pen state.
     */
    private final boolean penDown;

    /**
     * The source of the X and Y coordinates.
     */
    private final boolean dataSource;

    /**
     * The minimum recorded X value for the current region.
     */
    private final int xMin;

    /**
     * The maximum recorded X value for the current region.
     */
    private final int xMax;

    /**
     * The minimum recorded Y value for the current region.
     */
    private final int yMin;

    /**
     * The maximum recorded Y value for the current region.
     */
    private final int yMax;

    /**
     * Private and unchecked: xMin need not be at most xMax, nor yMin at most yMax. The argument
     * order is xMin, xMax, yMin, yMax, which differs from DebugCoordinate's max-before-min order.
     */
    private ADCScanValues(boolean penDown, boolean dataSource, int xMin, int xMax, int yMin, int yMax) {

        this.penDown = penDown;
        this.dataSource = dataSource;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
    }

    @Override
    public String toString() {

        // This uses the same layout as the other input types: one padded label per field, with
        // each line ending in a newline.
        StringBuilder sb = new StringBuilder();

        sb.append("ADCScanValues:\n");
        sb.append("    penDown: ").append(this.penDown).append("\n");
        sb.append(" dataSource: ").append(this.dataSource).append("\n");
        sb.append("       xMin: ").append(this.xMin).append("\n");
        sb.append("       xMax: ").append(this.xMax).append("\n");
        sb.append("       yMin: ").append(this.yMin).append("\n");
        sb.append("       yMax: ").append(this.yMax).append("\n");

        return sb.toString();
    }

    /**
     * Returns {@code true} if the pen is detected as down or {@code false} if the pen is detected as up.
     *
     * @return {@code true} if the pen is detected as down or {@code false} if the pen is detected as up.
     */
    public boolean isPenDown() {
        return penDown;
    }

    /**
     * Returns the source of the X and Y coordinates.
     *
     * @return the source flag of the X and Y coordinates.
     */
    public boolean isDataSource() {
        // The meaning of true or false is not defined here; the flag is passed through as
        // received.
        return this.dataSource;
    }

    /**
     * Returns the minimum recorded X value for the current region.
     *
     * @return the minimum recorded X value for the current region.
     */
    public int getxMin() {
        return xMin;
    }

    /**
     * Returns the maximum recorded X value for the current region.
     *
     * @return the maximum recorded X value for the current region.
     */
    public int getxMax() {
        return xMax;
    }

    /**
     * Returns the minimum recorded Y value for the current region.
     *
     * @return the minimum recorded Y value for the current region.
     */
    public int getyMin() {
        return yMin;
    }

    /**
     * Returns the maximum recorded Y value for the current region.
     *
     * @return the maximum recorded Y value for the current region.
     */
    public int getyMax() {
        return yMax;
    }
}

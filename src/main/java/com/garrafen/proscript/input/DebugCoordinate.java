package com.garrafen.proscript.input;

/**
 * A coordinate class holding mapping coordinate data together with raw ADC values and raw ADC error correction
 * values.
 */
public final class DebugCoordinate {

    /**
     * The current pen state.
     */
    private final boolean penDown;

    /**
     * The source of the X and Y coordinates.
     */
    private final boolean dataSource;

    /**
     * The ADC sense detection offset.
     */
    private final int offset;

    /**
     * The maximum recorded X value for the current region.
     */
    private final int xMax;

    /**
     * The minimum recorded X value for the current region.
     */
    private final int xMin;

    /**
     * The maximum recorded Y value for the current region.
     */
    private final int yMax;

    /**
     * The minimum recorded Y value for the current region.
     */
    private final int yMin;

    /**
     * The raw ADC X error correction value.
     */
    private final int xErrCor;

    /**
     * The raw ADC Y error correction value.
     */
    private final int yErrCor;

    /**
     * The raw ADC mapping X coordinate.
     */
    private final int xMapped;

    /**
     * The raw ADC mapping Y coordinate.
     */
    private final int yMapped;

    /**
     * The current region for adjusting coordinates.
     */
    private final int region;

    /**
     * The parameter order is max before min on both axes (xMax, xMin, yMax, yMin), the reverse of
     * ADCScanValues. All of them are int, so swapping two arguments still compiles. This class
     * does not extend Coordinate: it carries xMapped and yMapped in place of x and y, alongside
     * the offset, the error correction values and the region. No value is checked.
     */
    private DebugCoordinate(boolean penDown, boolean dataSource, int offset, int xMax, int xMin, int yMax, int yMin, int xErrCor, int yErrCor, int xMapped, int yMapped, int region) {

        this.penDown = penDown;
        this.dataSource = dataSource;
        this.offset = offset;
        this.xMax = xMax;
        this.xMin = xMin;
        this.yMax = yMax;
        this.yMin = yMin;
        this.xErrCor = xErrCor;
        this.yErrCor = yErrCor;
        this.xMapped = xMapped;
        this.yMapped = yMapped;
        this.region = region;
    }

    @Override
    public String toString() {

        // The lines follow the field order, so xMax prints before xMin here, unlike ADCScanValues.
        // Each line has a padded label and ends with a newline.
        StringBuilder sb = new StringBuilder();

        sb.append("DebugCoordinate:\n");
        sb.append("    penDown: ").append(this.penDown).append("\n");
        sb.append(" dataSource: ").append(this.dataSource).append("\n");
        sb.append("     offset: ").append(this.offset).append("\n");
        sb.append("       xMax: ").append(this.xMax).append("\n");
        sb.append("       xMin: ").append(this.xMin).append("\n");
        sb.append("       yMax: ").append(this.yMax).append("\n");
        sb.append("       yMin: ").append(this.yMin).append("\n");
        sb.append("    xErrCor: ").append(this.xErrCor).append("\n");
        sb.append("    yErrCor: ").append(this.yErrCor).append("\n");
        sb.append("    xMapped: ").append(this.xMapped).append("\n");
        sb.append("    yMapped: ").append(this.yMapped).append("\n");
        sb.append("     region: ").append(this.region).append("\n");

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
        return this.dataSource;
    }

    /**
     * Returns the ADC sense detection offset.
     *
     * @return the ADC sense detection offset.
     */
    public int getOffset() {
        // Returned exactly as stored; its unit and sign are not interpreted anywhere in this
        // class.
        return offset;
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
     * Returns the minimum recorded X value for the current region.
     *
     * @return the minimum recorded X value for the current region.
     */
    public int getxMin() {
        return xMin;
    }

    /**
     * Returns the maximum recorded Y value for the current region.
     *
     * @return the maximum recorded Y value for the current region.
     */
    public int getyMax() {
        return yMax;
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
     * Returns the raw ADC X error correction value.
     *
     * @return the raw ADC X error correction value.
     */
    public int getxErrCor() {
        return xErrCor;
    }

    /**
     * Returns the raw ADC Y error correction value.
     *
     * @return the raw ADC Y error correction value.
     */
    public int getyErrCor() {
        return yErrCor;
    }

    /**
     * Returns the raw ADC mapping X coordinate.
     *
     * @return the raw ADC mapping X coordinate.
     */
    public int getxMapped() {
        return xMapped;
    }

    /**
     * Returns the raw ADC mapping Y coordinate.
     *
     * @return the raw ADC mapping Y coordinate.
     */
    public int getyMapped() {
        return yMapped;
    }

    /**
     * Returns the current region for adjusting coordinates.
     *
     * @return the current region for adjusting coordinates.
     */
    public int getRegion() {
        // Stored as a plain int, as in ExtendedCoordinate, with no range check.
        return region;
    }
}

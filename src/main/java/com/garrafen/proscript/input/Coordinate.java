package com.garrafen.proscript.input;

/**
 * A class representing a pen coordinate.
 */
public class Coordinate {

    /**
     * The current pen state.
     */
    private final boolean penDown;

    /**
     * The source of the X and Y coordinates.
     */
    private final boolean dataSource;

    /**
     * The X coordinate.
     */
    private final int x;

    /**
     * The Y coordinate.
     */
    private final int y;

    /**
     * Protected so that subclasses such as ExtendedCoordinate can add their own data. No value is
     * range-checked.
     */
    protected Coordinate(boolean penDown, boolean dataSource, int x, int y) {
        this.penDown = penDown;
        this.dataSource = dataSource;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {

        // Subclasses start from this text and append their own lines, so every line here must end
        // with a newline.
        StringBuilder sb = new StringBuilder();

        sb.append("Coordinate: \n");
        sb.append("    penDown: ").append(this.penDown).append("\n");
        sb.append(" dataSource: ").append(this.dataSource).append("\n");
        sb.append("          x: ").append(this.x).append("\n");
        sb.append("          y: ").append(this.y).append("\n");

        return sb.toString();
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
     * Returns the source of the X and Y coordinates.
     *
     * @return the source flag of the X and Y coordinates.
     */
    public boolean isDataSource() {
        return this.dataSource;
    }

    /**
     * Returns the X coordinate.
     *
     * @return the X coordinate.
     */
    public int getX() {
        return this.x;
    }

    /**
     * Returns the Y coordinate.
     *
     * @return the Y coordinate.
     */
    public int getY() {
        return this.y;
    }
}

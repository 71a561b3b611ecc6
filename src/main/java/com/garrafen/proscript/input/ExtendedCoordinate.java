package com.garrafen.proscript.input;

/**
 * A coordinate class that adds the current region to the pen coordinate data.
 */
public final class ExtendedCoordinate extends Coordinate {

    /**
     * The current region for adjusting coordinates.
     */
    private final int region;

    /**
     * The base fields are set first through Coordinate; region is the only addition.
     */
    private ExtendedCoordinate(boolean penDown, boolean dataSource, int x, int y, int region) {

        super(penDown, dataSource, x, y);
        this.region = region;
    }

    @Override
    public String toString() {

        // Region is printed last, after all the Coordinate lines.
        StringBuilder sb = new StringBuilder(super.toString());

        sb.append("     region: ").append(this.region).append("\n");

        return sb.toString();
    }

    /**
     * Returns the current region for adjusting coordinates.
     *
     * @return the current region for adjusting coordinates.
     */
    public int getRegion() {
        return region;
    }
}

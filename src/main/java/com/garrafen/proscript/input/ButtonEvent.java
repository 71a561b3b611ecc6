package com.garrafen.proscript.input;

/**
 * Base class of the button input events a device reports for its button
 * regions: the region the pen acted on and the pen position.
 */
public abstract class ButtonEvent {

    /**
     * The region (sub ID) of the button.
     */
    private final int region;

    /**
     * The X coordinate.
     */
    private final int x;

    /**
     * The Y coordinate.
     */
    private final int y;

    /**
     * subID is stored as the region. All fields are fixed at construction.
     */
    protected ButtonEvent(int subID, int x, int y) {
        this.region = subID;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {

        // Multi-line text with one field per line, for logging.
        StringBuilder sb = new StringBuilder();

        sb.append("ButtonEvent:\n");
        sb.append("  region: ").append(this.region).append("\n");
        sb.append("       x: ").append(this.x).append("\n");
        sb.append("       y: ").append(this.y).append("\n");

        return sb.toString();
    }

    /**
     * Returns the region of the button the event occurred on.
     *
     * @return the button region.
     */
    public int getRegion() {
        return this.region;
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

package com.garrafen.signandsave;

/**
 * One sampled pen position of a signature: x and y normalised to 0..1 of the signing area, and the time it was taken
 * (milliseconds since the epoch). The point (-1, -1) marks the end of a stroke, so the values are not range checked.
 */
public final class Point {
    private final double x;
    private final double y;
    private final long timestamp;

    public Point(double x, double y, long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ") @" + timestamp;
    }
}

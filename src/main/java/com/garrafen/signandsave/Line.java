package com.garrafen.signandsave;

import java.awt.geom.Line2D;

/**
 * One rendered segment of a stroke, in pixels, with the width a renderer gave it.
 */
public final class Line extends Line2D.Double {
    /**
     * This value is only carried along. None of the inherited Line2D geometry methods read it.
     */
    private final double width;

    public Line(double x1, double y1, double x2, double y2, double width) {
        super(x1, y1, x2, y2);
        this.width = width;
    }

    public double getWidth() {
        return width;
    }
}

/*
 * Passes the endpoints through unchanged and uses the given line thickness as the width of every
 * segment.
 */
package com.garrafen.signandsave.renderers;

import com.garrafen.signandsave.Line;

/**
 * Render strokes with a constant width.
 */
public class Plain implements Renderer {
    @Override
    public String getName() {
        return "Plain";
    }

    @Override
    public Line renderPoints(double x1, double y1, double x2, double y2, double lineThickness) {
        return new Line(x1, y1, x2, y2, lineThickness);
    }

    @Override
    public String toString() {
        return getName();
    }
}

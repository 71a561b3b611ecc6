package com.garrafen.signandsave.renderers;

import com.garrafen.signandsave.Line;

/**
 * Interface for providing renderers.
 */
public interface Renderer {
    /**
     * Each implementation here also returns this from toString, so it doubles as the renderer's
     * string form.
     */
    String getName();

    /**
     * Render an optionally weighted stroke between two points.
     *
     * @param x1            Starting X as double.
     * @param y1            Starting Y as double.
     * @param x2            Ending X as double.
     * @param y2            Ending Y as double.
     * @param lineThickness Line thickness as per user specified or defaults.
     * @return Line representing the drawn line and thickness.
     */
    Line renderPoints(double x1, double y1, double x2, double y2, double lineThickness);
}

/*
 * Gives each segment a width from 0.1 to 1.75 times the line thickness, widest along one diagonal
 * and narrowest along the other, and forces very short segments to the minimum.
 */
package com.garrafen.signandsave.renderers;

import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import com.garrafen.signandsave.Line;
import com.garrafen.signandsave.SignAndSave;

/**
 * Render strokes with a width that depends on the stroke angle, like a chisel tip.
 */
public class Chisel implements Renderer {
    private final SignAndSave parent;

    public Chisel(SignAndSave parent) {
        this.parent = parent;
    }

    @Override
    public String getName() {
        return "Chisel";
    }

    @Override
    public Line renderPoints(double x1, double y1, double x2, double y2, double lineThickness) {
        //thickness pallet
        final double min = 0.1 * lineThickness;
        final double max = 1.75 * lineThickness;

        //points
        final double startSlope = atan2(x1 - x2, y1 - y2);
        // Length is measured in thirtieths of the image width, so at a width of 600 one unit is 20
        // pixels and segments under 2 pixels count as dots.
        final double distance = sqrt(pow(x2 - x1, 2) + pow(y2 - y1, 2)) / (parent.getImageWidth() / 30.0D);

        //fold the angle into [0, PI]
        double angle;
        final double normalAngle = PI / 4.0D;
        final double range = PI / 2.0D;
        final double angleAdjusted;
        if (startSlope < 0) {
            // atan2 takes dx first, so the angle is measured from the vertical; negative results
            // are shifted by PI, which maps -3PI/4 to PI/4.
            angle = PI - Math.abs(startSlope);
        } else {
            angle = startSlope;
        }

        if (angle <= PI / 2.0D) {
            angleAdjusted = abs(angle - normalAngle);
        } else {
            // angleAdjusted is 0 at PI/4, giving the full 1.75 factor, and PI/2 at 3PI/4, giving
            // 0.1; angles of 0 and PI/2 land halfway.
            angleAdjusted = range - (abs(angle - range - normalAngle));
        }

        //weighting
        double w = min + ((max - min) * (1.0D - (angleAdjusted / range)));

        //weighting corrections for dots
        if (distance < 0.1) {
            w = min;
        }

        //add line
        return new Line(x1, y1, x2, y2, w);
    }

    @Override
    public String toString() {
        return getName();
    }
}

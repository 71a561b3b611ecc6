package com.garrafen.signandsave.renderers;

import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

import com.garrafen.signandsave.Line;
import com.garrafen.signandsave.SignAndSave;

/**
 * Render strokes so that longer stroke segments are lighter
 * and shorter segments are heavier.
 */
public class InkWell implements Renderer {
    private final SignAndSave parent;

    public InkWell(SignAndSave parent) {
        this.parent = parent;
    }

    @Override
    public String getName() {
        return "Ink Well";
    }

    @Override
    public Line renderPoints(double x1, double y1, double x2, double y2, double lineThickness) {
        //thickness pallet
        final double min = 0.5 * lineThickness;
        final double max = 1.5 * lineThickness;

        //segment length relative to a thirtieth of the image width
        final double distance = sqrt(pow(x2 - x1, 2) + pow(y2 - y1, 2)) / (parent.getImageWidth() / 30.0D);

        //weighting
        final double w;
        // Segments at least a thirtieth of the image width get min; shorter ones rise linearly to
        // max at zero length, e.g. half that length gives lineThickness.
        if (distance >= 1) {
            w = min;
        } else {
            w = min + ((max - min) * (1.0D - distance));
        }

        //add line
        return new Line(x1, y1, x2, y2, w);
    }

    @Override
    public String toString() {
        return getName();
    }
}

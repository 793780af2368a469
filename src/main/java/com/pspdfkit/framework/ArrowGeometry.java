/*
 * Works out how much room an arrow-style line end needs. computeArrowBounds builds the line-end
 * path from LineEndPathFactory, turns it to face along the segment, places it at the start point
 * and returns its bounds widened by the stroke. getArrowInset returns a padding that depends on
 * the annotation type.
 */
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.LineEndType;

public final class ArrowGeometry {

    @NonNull
    public static RectF computeArrowBounds(@NonNull final PointF start, @NonNull final PointF end, @NonNull LineEndType lineEnd, float width) {
        // The y difference is start minus end because view y grows downwards, so the angle comes
        // out counterclockwise as on screen.
        final double angle = Math.atan2(start.y - end.y, end.x - start.x);

        Matrix arrowRotateMatrix = new Matrix();
        // The matrix rotates by 180 degrees minus the segment angle, then moves the path to the
        // start point.
        arrowRotateMatrix.setRotate((float) Math.toDegrees(Math.PI - angle));
        arrowRotateMatrix.postTranslate(start.x, start.y);

        RectF bounds = new RectF();

        float arrowLength = LineEndPathFactory.safeLerp(start, end, width, 1.75f, 12.0f);

        Path arrowPath = LineEndPathFactory.createLineEndPath(lineEnd, width, arrowLength, null, null);

        // An empty path leaves bounds as the all-zero RectF it was created with.
        if (!arrowPath.isEmpty()) {

            arrowPath.transform(arrowRotateMatrix);
            arrowPath.computeBounds(bounds, true);

            // A negative inset makes the rectangle larger. For example, width 2 grows each side by
            // about 1.41 so the stroke's corners are covered.
            float inset = -(float) (Math.sqrt(2.0) * width / 2.0);
            bounds.inset(inset, inset);
        }
        return bounds;
    }

    public static float getArrowInset(@NonNull AnnotationType type, float width) {
        switch (type) {
            case LINE:
                // For width 2 this returns about 2.83.
                return (float)(Math.sqrt(2.0) * width);

            // For any positive width the 5 * width term wins, so width 2 gives 10.
            case POLYGON:
            case POLYLINE:
                // Use the larger of the corner inset and half the arrow length.
                return Math.max((float)Math.sqrt(2.0) * width, width * 10.0f / 2f);

            default:
                // Any other type is padded by the width alone.
                return width;
        }
    }
}

package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.BorderStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape made of points (line, polyline, polygon). Each stroke adds a point where the finger goes
 * down; while the stroke goes on ({@link #inProgress}), moving the finger moves that point.
 */
public abstract class ShapeAnnotationCreator extends BorderedShape {
    /** A stroke is being drawn: moves of the finger move the last point instead of adding one. */
    public boolean inProgress;
    /** The points, in view coordinates divided by the zoom. */
    @NonNull public final List<PointF> points = new ArrayList<>();
    /** The shape is finished; a polygon's border is then drawn closed. */
    public boolean closed;

    public ShapeAnnotationCreator(@ColorInt int color, @ColorInt int fillColor, float strokeWidth,
                                  @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        super(color, fillColor, strokeWidth, borderStyle, dashArray);
    }

    @Override
    public void addPoint(@NonNull PointF point, @NonNull Matrix transformationMatrix, float scale) {
        // With no point yet, a stroke in progress still adds its first point instead of moving
        // one.
        if (inProgress && !points.isEmpty()) {
            // The stored point is changed in place, so anyone holding it sees the new position.
            points.get(points.size() - 1).set(point);
        } else {
            // A copy, so later changes to the caller's point don't move the stored one.
            points.add(new PointF(point.x, point.y));
        }
    }

    /** Ends the shape: no point is added to it any more. */
    public void finish() {
        closed = true;
        inProgress = false;
        // The points are kept, and the shape no longer adds points.
        state = State.FINISHED;
    }

    /** Ends the stroke in progress; the shape is rendered again as it is. */
    public void reset() {
        inProgress = false;
        // The points and closed flag stay as they are.
        state = State.PENDING;
    }

    /** The points in PDF coordinates. */
    @NonNull
    public List<PointF> getTransformedPoints(@NonNull Matrix transformationMatrix, float scale) {
        final List<PointF> result = new ArrayList<>(points.size());
        for (PointF point : points) {
            // Back from zoom-divided to view coordinates before the inverse transform, e.g. (10,
            // 20) at scale 2 becomes (20, 40).
            result.add(new PointF(point.x * scale, point.y * scale));
        }
        MatrixUtils.inverseTransformPoints(result, transformationMatrix);
        return result;
    }

    @Override
    public void draw(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
                     @NonNull Matrix transformationMatrix, float scale) {
        // As for the other shapes: styled at scale 1, the points scaled when drawn.
        applyStyleWithFill(borderPaint, fillPaint, transformationMatrix, 1f);
        drawShape(canvas, borderPaint, fillPaint, scale);
    }

    @Override
    public void drawOnScaledCanvas(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
                                   @NonNull Matrix transformationMatrix, float scale) {
        // On a canvas that is already scaled, the style takes the scale and the points are drawn
        // unscaled, the reverse of draw().
        applyStyleWithFill(borderPaint, fillPaint, transformationMatrix, scale);
        drawShape(canvas, borderPaint, fillPaint, 1f);
    }

    /** Draws the points multiplied by the scale with the styled paints. */
    protected abstract void drawShape(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint, float scale);
}

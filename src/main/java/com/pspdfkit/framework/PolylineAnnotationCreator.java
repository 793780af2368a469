/*
 * Draws an open polyline through the inherited points, with a line-end shape at each end, and
 * turns those points into a polyline annotation. The same points feed drawing and annotation
 * creation, so setLinePoints or other point changes show up in both. Drawing reuses the path and
 * matrix fields, so one instance should draw on one thread at a time.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.PolylineAnnotation;

import java.util.List;

/**
 * An open line through its points with a line end at the first and at the last point; it makes a
 * polyline annotation.
 */
public class PolylineAnnotationCreator extends ShapeAnnotationCreator {
    /**
     * First is the end at the first point, second the end at the last point. Either entry may be
     * null, which drawLineEnd treats like NONE.
     */
    @NonNull private Pair<LineEndType, LineEndType> lineEnds;

    // Reused to reduce allocations while drawing.
    @NonNull private final Path linePath = new Path();
    /**
     * Rebuilt by LineEndPathFactory for each end drawn, then moved into place with lineEndMatrix.
     */
    @NonNull private final Path lineEndPath = new Path();
    @NonNull private final Matrix lineEndMatrix = new Matrix();
    /**
     * Only handed to LineEndPathFactory for its own use while building the end path.
     */
    @NonNull private final Matrix scratchMatrix = new Matrix();

    public PolylineAnnotationCreator(@ColorInt int color, @ColorInt int fillColor, float strokeWidth,
                                     @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray,
                                     @NonNull Pair<LineEndType, LineEndType> lineEnds) {
        super(color, fillColor, strokeWidth, borderStyle, dashArray);
        this.lineEnds = lineEnds;
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return lineEnds;
    }

    public void setLineEnds(@NonNull Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }

    /** The points themselves, in view coordinates divided by the zoom. */
    @NonNull
    public List<PointF> getPoints() {
        return points;
    }

    /** Makes the shape the straight line from start to end. */
    public void setLinePoints(@NonNull PointF start, @NonNull PointF end) {
        // Replaces any earlier points. The given PointF objects are stored as they are, so
        // changing them later moves the line.
        points.clear();
        points.add(start);
        points.add(end);
    }

    @Override
    protected void drawShape(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint, float scale) {
        // A line needs two points, and the line ends below read points.get(1) and the
        // second-to-last point.
        if (points.size() < 2) {
            return;
        }
        linePath.reset();
        linePath.moveTo(points.get(0).x * scale, points.get(0).y * scale);
        for (int i = 1; i < points.size(); i++) {
            linePath.lineTo(points.get(i).x * scale, points.get(i).y * scale);
        }
        // Only the border paint draws the line itself; the fill paint is used just for closed line
        // ends.
        canvas.drawPath(linePath, borderPaint);

        // The line ends point away from the line: the first from the second point, the last from
        // the one before it. Closed ends are filled with the fill colour.
        final float width = borderPaint.getStrokeWidth();
        // The end at the first point runs from point 1 to point 0. With points (0,0) and (10,0) it
        // points toward negative x, at 180 degrees.
        drawLineEnd(canvas, borderPaint, fillPaint, lineEnds.first, points.get(1), points.get(0), width, scale);
        drawLineEnd(canvas, borderPaint, fillPaint, lineEnds.second, points.get(points.size() - 2),
                points.get(points.size() - 1), width, scale);
    }

    private void drawLineEnd(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
                             @Nullable LineEndType type, @NonNull PointF from, @NonNull PointF to, float width, float scale) {
        if (type == null || type == LineEndType.NONE) {
            return;
        }
        // Stored points are divided by the zoom, so multiplying by the scale gives canvas pixels.
        final PointF start = new PointF(from.x * scale, from.y * scale);
        final PointF end = new PointF(to.x * scale, to.y * scale);
        final float size = LineEndPathFactory.safeLerp(start, end, width, 1.75f, 12.0f);
        LineEndPathFactory.createLineEndPath(type, width, size, lineEndPath, scratchMatrix);
        // The rotation is set first and the translation applied after it. The end shape turns
        // about the origin and is then moved to the end point; in the other order the move would
        // be rotated too.
        lineEndMatrix.setRotate((float) Math.toDegrees(Math.atan2(end.y - start.y, end.x - start.x)));
        lineEndMatrix.postTranslate(end.x, end.y);
        lineEndPath.transform(lineEndMatrix);
        // Open arrows, butt and slash ends are never filled. The fill is drawn before the border
        // so the outline stays on top.
        if (fillPaint != null && type != LineEndType.OPEN_ARROW && type != LineEndType.REVERSE_OPEN_ARROW
                && type != LineEndType.BUTT && type != LineEndType.SLASH) {
            canvas.drawPath(lineEndPath, fillPaint);
        }
        canvas.drawPath(lineEndPath, borderPaint);
    }

    @Nullable
    @Override
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix transformationMatrix, float scale) {
        final List<PointF> transformedPoints = getTransformedPoints(transformationMatrix, scale);
        // Fewer than two points make no annotation, and null is returned.
        if (transformedPoints.size() < 2) {
            return null;
        }
        final PolylineAnnotation annotation = new PolylineAnnotation(pageIndex, transformedPoints);
        annotation.setColor(color);
        annotation.setLineWidth(strokeWidth);
        annotation.setLineStyle(borderStyle);
        annotation.setLineEnds(lineEnds.first, lineEnds.second);
        // With no dash array the annotation's own dash setting is left unchanged.
        if (dashArray != null) {
            annotation.setDashArray(DashArrayUtils.toNativeList(dashArray));
        }
        annotation.setFillColor(fillColor);
        return annotation;
    }
}

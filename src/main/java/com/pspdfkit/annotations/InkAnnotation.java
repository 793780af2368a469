/*
 * Stores an ink drawing in the property store as a list of lines, each of them a list of points,
 * and uses the border width as the line width. Reading the lines deep-copies them. Setting them
 * refits the bounding box to all their points, and a transformation maps each line from the old
 * box to the new one.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** A freehand drawing: lines of points in PDF coordinates. */
public class InkAnnotation extends Annotation {
    public InkAnnotation(@IntRange(from = 0) int pageIndex) {
        super(pageIndex);
    }

    public InkAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    /** The width of the lines: the border width of the PDF annotation. */
    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }

    /** The lines, new lists of copied points. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<List<PointF>> getLines() {
        List<List<PointF>> lines = properties.getProperty(LINES, List.class);
        List<List<PointF>> copy = new ArrayList<>();
        if (lines != null) {
            for (List<PointF> line : lines) {
                List<PointF> points = new ArrayList<>();
                for (PointF point : line) {
                    points.add(new PointF(point.x, point.y));
                }
                copy.add(points);
            }
        }
        return copy;
    }

    /** Sets the lines; the bounding box becomes the box around their points, widened by the line width. */
    public void setLines(@NonNull List<List<PointF>> lines) {
        List<List<PointF>> copy = new ArrayList<>();
        List<PointF> all = new ArrayList<>();
        for (List<PointF> line : lines) {
            // Each line list is copied, but the PointF objects in it are the caller's own and stay
            // shared with the caller.
            copy.add(new ArrayList<>(line));
            all.addAll(line);
        }
        properties.setProperty(LINES, copy);
        // If every line is empty, the lines are still stored but the bounding box stays as it was.
        if (!all.isEmpty()) {
            // All lines are pooled into one point list; for example, points (0,0) and (4,6) with
            // width 1 give left -1, top 7, right 5 and bottom -1.
            setBoundingBox(BaseLineAnnotation.boundsOf(all, getLineWidth()));
        }
    }

    @Override
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
        List<List<PointF>> moved = new ArrayList<>();
        for (List<PointF> line : getLines()) {
            // getLines hands out copies, so each transformed line is built from fresh points.
            moved.add(transform(line, newBoundingBox, oldBoundingBox));
        }
        // The lines are written straight to LINES, so the bounding box refit in setLines does not
        // run here.
        properties.setProperty(LINES, moved);
    }
}

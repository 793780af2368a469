/*
 * Keeps the point list and line ends of line-like annotations in the annotation's property store.
 * Points are copied both when stored and when read, so callers never get the stored PointF
 * objects. The line width, style and dash array are the border settings under other names. Setting
 * points also refits the bounding box through boundsOf, while a transformation rewrites the points
 * and leaves the box alone.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** Lines, polylines and polygons: points joined by lines, with a line width and style. */
public abstract class BaseLineAnnotation extends Annotation {
    /**
     * The points go through setPointList, so a new annotation starts with a bounding box fitted to
     * them.
     */
    protected BaseLineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<PointF> points) {
        super(pageIndex);
        setPointList(points);
    }

    protected BaseLineAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    /** The box around the points, widened on each side by the line width. */
    @NonNull
    static RectF boundsOf(@NonNull List<PointF> points, float lineWidth) {
        // Each extreme starts at the opposite limit so that the first point sets it; with no
        // points the box would be built from these limits, which is why setPointList skips empty
        // lists.
        float left = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = Float.MAX_VALUE, top = -Float.MAX_VALUE;
        for (PointF point : points) {
            left = Math.min(left, point.x);
            right = Math.max(right, point.x);
            bottom = Math.min(bottom, point.y);
            top = Math.max(top, point.y);
        }
        // Y grows upward, so top is the largest y; for example, points (10,20) and (30,5) with
        // width 2 give left 8, top 22, right 32 and bottom 3.
        return new RectF(left - lineWidth, top + lineWidth, right + lineWidth, bottom - lineWidth);
    }

    public float getLineWidth() {
        return getBorderWidth();
    }

    public void setLineWidth(float lineWidth) {
        setBorderWidth(lineWidth);
    }

    public void setLineStyle(@NonNull BorderStyle lineStyle) {
        setBorderStyle(lineStyle);
    }

    public void setDashArray(@Nullable List<Integer> dashArray) {
        setBorderDashArray(dashArray);
    }

    /** The points, copies. */
    @NonNull
    @SuppressWarnings("unchecked")
    List<PointF> getPointList() {
        List<PointF> points = properties.getProperty(POINTS, List.class);
        List<PointF> copy = new ArrayList<>();
        if (points != null) {
            for (PointF point : points) {
                copy.add(new PointF(point.x, point.y));
            }
        }
        return copy;
    }

    /** Sets the points; the bounding box becomes the box around them. */
    void setPointList(@NonNull List<PointF> points) {
        List<PointF> copy = new ArrayList<>();
        for (PointF point : points) {
            copy.add(new PointF(point.x, point.y));
        }
        properties.setProperty(POINTS, copy);
        // An empty list is still stored but leaves the previous bounding box in place.
        if (!copy.isEmpty()) {
            setBoundingBox(boundsOf(copy, getLineWidth()));
        }
    }

    @NonNull
    @SuppressWarnings("unchecked")
    Pair<LineEndType, LineEndType> getLineEndPair() {
        List<LineEndType> ends = properties.getProperty(LINE_ENDS, List.class);
        // With fewer than two stored ends, both come back as NONE; any ends after the second are
        // ignored.
        return ends == null || ends.size() < 2 ? new Pair<>(LineEndType.NONE, LineEndType.NONE) : new Pair<>(ends.get(0), ends.get(1));
    }

    void setLineEndPair(@NonNull LineEndType start, @NonNull LineEndType end) {
        ArrayList<LineEndType> ends = new ArrayList<>();
        ends.add(start);
        ends.add(end);
        properties.setProperty(LINE_ENDS, ends);
    }

    @Override
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
        // The points are mapped from the old box to the new one and written straight to POINTS,
        // bypassing setPointList, so the bounding box is not refitted here.
        properties.setProperty(POINTS, transform(getPointList(), newBoundingBox, oldBoundingBox));
    }
}

/*
 * Keeps a line's start and end as the two-point list of BaseLineAnnotation, and its end shapes as
 * the stored line-end pair; setting the points refits the bounding box.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.Arrays;
import java.util.List;

/** A straight line from a start point to an end point, with shapes at its ends. */
public class LineAnnotation extends BaseLineAnnotation {
    public LineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull PointF start, @NonNull PointF end) {
        // Arrays.asList wraps the caller's points, but setPointList copies them before storing.
        super(pageIndex, Arrays.asList(start, end));
    }

    public LineAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.LINE;
    }

    @NonNull
    public Pair<PointF, PointF> getPoints() {
        List<PointF> points = getPointList();
        // With fewer than two stored points, both ends come back as (0,0); the returned points are
        // copies.
        return points.size() < 2 ? new Pair<>(new PointF(), new PointF()) : new Pair<>(points.get(0), points.get(1));
    }

    public void setPoints(@NonNull PointF start, @NonNull PointF end) {
        // This goes through setPointList, so the bounding box is refitted to the new ends.
        setPointList(Arrays.asList(start, end));
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return getLineEndPair();
    }

    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) {
        setLineEndPair(start, end);
    }
}

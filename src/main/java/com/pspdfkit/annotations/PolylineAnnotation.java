/*
 * Public polyline annotation that keeps no state of its own. Points and the two line-end shapes
 * are read and written through the list and pair accessors inherited from BaseLineAnnotation, and
 * getType reports POLYLINE. The page constructor builds a new annotation from points, while the
 * other wraps one the engine already holds, along with its properties.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

/** Points joined by straight lines, with shapes at the two ends. */
public class PolylineAnnotation extends BaseLineAnnotation {
    public PolylineAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<PointF> points) {
        super(pageIndex, points);
    }

    public PolylineAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYLINE;
    }

    @NonNull
    public List<PointF> getPoints() {
        return getPointList();
    }

    public void setPoints(@NonNull List<PointF> points) {
        setPointList(points);
    }

    @NonNull
    public Pair<LineEndType, LineEndType> getLineEnds() {
        return getLineEndPair();
    }

    /**
     * Both ends go to setLineEndPair in one call, which sets the pair that getLineEnds reads back.
     */
    public void setLineEnds(@NonNull LineEndType start, @NonNull LineEndType end) {
        setLineEndPair(start, end);
    }
}

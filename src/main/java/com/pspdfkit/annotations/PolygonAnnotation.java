/*
 * Keeps a polygon's vertices in the point list of BaseLineAnnotation and reports the POLYGON type;
 * getPoints and setPoints pass straight through to that list.
 */
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

/** A closed shape: points joined by straight lines, the last back to the first. */
public class PolygonAnnotation extends BaseLineAnnotation {
    public PolygonAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<PointF> points) {
        super(pageIndex, points);
    }

    public PolygonAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYGON;
    }

    @NonNull
    public List<PointF> getPoints() {
        // The points returned are copies, so changing them leaves the annotation as it is until
        // setPoints is called.
        return getPointList();
    }

    public void setPoints(@NonNull List<PointF> points) {
        // The list is copied and the bounding box is refitted to the vertices; an empty list
        // leaves the box unchanged.
        setPointList(points);
    }
}

/*
 * Keeps the marked rects in the RECTS property, copying them on set and on get so callers never
 * hold the stored RectF objects, and keeps the bounding box equal to their union. The page
 * constructor goes through setRects, while the engine constructor relies on the properties already
 * loaded.
 */
package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** Marks text of the page: one rect per marked line, within the bounding box. */
public abstract class TextMarkupAnnotation extends Annotation {
    protected TextMarkupAnnotation(@IntRange(from = 0) int pageIndex, @NonNull List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
    }

    protected TextMarkupAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    /** The marked rects, a new list of copies. */
    @NonNull
    @SuppressWarnings("unchecked")
    public List<RectF> getRects() {
        // A missing RECTS property yields an empty list rather than null.
        List<RectF> rects = properties.getProperty(RECTS, List.class);
        List<RectF> copy = new ArrayList<>();
        if (rects != null) {
            for (RectF rect : rects) {
                copy.add(new RectF(rect));
            }
        }
        return copy;
    }

    /** Sets the marked rects; the bounding box becomes their union. */
    public void setRects(@NonNull List<RectF> rects) {
        List<RectF> copy = new ArrayList<>();
        RectF union = null;
        for (RectF rect : rects) {
            copy.add(new RectF(rect));
            // Sorting top and bottom keeps each rect acceptable to RectF.union, which ignores a
            // rect whose top is not less than its bottom; for example (10, 50, 100, 40) becomes
            // (10, 40, 100, 50).
            RectF sorted = new RectF(rect.left, Math.min(rect.top, rect.bottom), rect.right, Math.max(rect.top, rect.bottom));
            if (union == null) {
                union = sorted;
            } else {
                union.union(sorted);
            }
        }
        properties.setProperty(RECTS, copy);
        // An empty list leaves the box as it was; otherwise top and bottom swap back, so a union
        // of (10, 28, 100, 50) gives the box (10, 50, 100, 28).
        if (union != null) {
            setBoundingBox(new RectF(union.left, union.bottom, union.right, union.top));
        }
    }

    @Override
    public void updateTransformationProperties(@NonNull RectF newBoundingBox, @NonNull RectF oldBoundingBox) {
        List<RectF> moved = new ArrayList<>();
        for (RectF rect : getRects()) {
            android.graphics.PointF a = transform(new android.graphics.PointF(rect.left, rect.top), newBoundingBox, oldBoundingBox);
            android.graphics.PointF b = transform(new android.graphics.PointF(rect.right, rect.bottom), newBoundingBox, oldBoundingBox);
            moved.add(new RectF(a.x, a.y, b.x, b.y));
        }
        properties.setProperty(RECTS, moved);
    }
}

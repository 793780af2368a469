package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.NonNull;

import java.util.List;

/**
 * Maps points, rects and lengths through a matrix (for example from PDF to view coordinates) or
 * back through its inverse. Points and rects are changed in place.
 */
public final class MatrixUtils {
    private MatrixUtils() {
    }

    public static void transformPoint(@NonNull PointF point, @NonNull Matrix matrix) {
        final float[] values = {point.x, point.y};
        // mapPoints overwrites the array with the mapped coordinates.
        matrix.mapPoints(values);
        point.set(values[0], values[1]);
    }

    /** Maps src into dst, leaving src as it is. */
    public static void transformPoint(@NonNull PointF src, @NonNull PointF dst, @NonNull Matrix matrix) {
        dst.set(src);
        transformPoint(dst, matrix);
    }

    public static void inverseTransformPoint(@NonNull PointF point, @NonNull Matrix matrix) {
        transformPoint(point, invert(matrix));
    }

    /** Maps each point of the list back through the matrix, in place. */
    public static void inverseTransformPoints(@NonNull List<PointF> points, @NonNull Matrix matrix) {
        // Inverted once for the whole list rather than once per point.
        final Matrix inverse = invert(matrix);
        for (PointF point : points) {
            transformPoint(point, inverse);
        }
    }

    public static void transformRect(@NonNull RectF rect, @NonNull Matrix matrix) {
        // mapRect stores the bounds of the mapped corners, so a rotated rect grows to its
        // axis-aligned box.
        matrix.mapRect(rect);
    }

    public static void inverseTransformRect(@NonNull RectF rect, @NonNull Matrix matrix) {
        invert(matrix).mapRect(rect);
    }

    /** Maps src back through the matrix into dst, leaving src as it is. */
    public static void inverseTransformRect(@NonNull RectF src, @NonNull RectF dst, @NonNull Matrix matrix) {
        invert(matrix).mapRect(dst, src);
    }

    /** Maps src into dst, leaving src as it is. */
    public static void transformRectTo(@NonNull RectF src, @NonNull RectF dst, @NonNull Matrix matrix) {
        matrix.mapRect(dst, src);
    }

    /** Scales a horizontal length by the matrix, keeping its sign. */
    public static float transformDistance(float distance, @NonNull Matrix matrix) {
        final float[] vector = {distance, 0};
        // mapVectors ignores translation: a matrix scaling x by 2 and shifting by 100 maps 5 to
        // 10.
        matrix.mapVectors(vector);
        return vector[0];
    }

    /** Scales a length in view coordinates back to PDF points (the inverse of {@link #transformDistance}). */
    public static float viewToPdf(float distance, @NonNull Matrix pdfToView) {
        return transformDistance(distance, invert(pdfToView));
    }

    /** Maps the view rect to PDF coordinates into {@code outPdf}, its top above its bottom. */
    public static void convertScreenRectToPdf(@NonNull RectF screen, @NonNull RectF outPdf, @NonNull Matrix pdfToView) {
        // mapRect yields a sorted rect whose top is below its bottom in value.
        invert(pdfToView).mapRect(outPdf, screen);
        // PDF y grows upward, so top and bottom are swapped: a mapped top 700 and bottom 740
        // become top 740 and bottom 700.
        outPdf.set(outPdf.left, outPdf.bottom, outPdf.right, outPdf.top);
    }

    public static void convertPdfPointToScreen(@NonNull PointF pdfPoint, @NonNull PointF outScreen, @NonNull Matrix pdfToView) {
        outScreen.set(pdfPoint);
        transformPoint(outScreen, pdfToView);
    }

    @NonNull
    private static Matrix invert(@NonNull Matrix matrix) {
        final Matrix inverse = new Matrix();
        // A matrix that cannot be inverted leaves the inverse as the identity, so points then map
        // to themselves.
        matrix.invert(inverse);
        return inverse;
    }
}

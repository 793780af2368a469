package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;

/**
 * Something drawn with a finger on a page (an ink path or a shape) that becomes an annotation.
 * <p>
 * Its points are kept in view coordinates divided by the zoom; the matrix handed to each method is
 * the page's PDF-to-view matrix and the scale is the zoom. The drawing handlers call
 * {@link #updateDrag}, {@link #drawPreview}, {@link #drawScaled}, {@link #toAnnotation} and
 * {@link #updateFromAnnotation}; items that name these {@link #addPoint}, {@link #draw},
 * {@link #drawOnScaledCanvas}, {@link #createAnnotation} and {@link #setAnnotation} override those.
 */
public abstract class RenderableItem {

    /** Where the item is in its life: being drawn, finished, rendered into the cached bitmap... */
    public enum State {
        /** Not drawn at all. */
        NONE,
        /** Taken up again for another stroke. */
        ACTIVE,
        /** Being drawn by the finger. */
        DRAWING,
        /** The stroke ended. */
        FINISHED,
        DELETED,
        /** Waiting to be rendered into the cached bitmap. */
        PENDING,
        /** In the cached bitmap. */
        RENDERED,
        /** Changed from its annotation. */
        UPDATED
    }

    @ColorInt public int color;
    /** The line width in PDF points. */
    public float strokeWidth;
    /** A new item is being drawn. */
    @NonNull public State state = State.DRAWING;

    public RenderableItem(@ColorInt int color, float strokeWidth) {
        this.color = color;
        this.strokeWidth = strokeWidth;
    }

    /** The paint the lines of the items are drawn with. */
    @NonNull
    public static Paint createStrokePaint() {
        // Stroke only; the colour and width come later from applyStyle.
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /** The paint the insides of the shapes are filled with. */
    @Nullable
    public static Paint createOutlinePaint() {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /**
     * Sets the colour and the line width (the stroke width mapped through the matrix, divided by
     * the scale) on the paint.
     */
    protected void applyStyle(@NonNull Paint strokePaint, @NonNull Matrix transformationMatrix, float scale) {
        strokePaint.setColor(color);
        // For example, strokeWidth 2, a matrix mapping it to 6 and a scale of 1.5 give 4, in line
        // with points kept divided by the zoom.
        strokePaint.setStrokeWidth(MatrixUtils.transformDistance(strokeWidth, transformationMatrix) / scale);
    }

    /** Takes the point the finger moved to. */
    public void updateDrag(@NonNull PointF point, @NonNull Matrix transformationMatrix, float scale) {
        addPoint(point, transformationMatrix, scale);
    }

    /** Draws the item onto an unscaled canvas, its points multiplied by the scale. */
    public void drawPreview(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
                            @NonNull Matrix transformationMatrix, float scale) {
        draw(canvas, borderPaint, fillPaint, transformationMatrix, scale);
    }

    /** Draws the item onto a canvas that is already scaled by the scale. */
    public void drawScaled(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
                           @NonNull Matrix transformationMatrix, float scale) {
        drawOnScaledCanvas(canvas, borderPaint, fillPaint, transformationMatrix, scale);
    }

    /** The annotation of the page this item makes, or null if it makes none. */
    @Nullable
    public Annotation toAnnotation(int pageIndex, @NonNull Matrix transformationMatrix, float scale) {
        return createAnnotation(pageIndex, transformationMatrix, scale);
    }

    /** Takes over the points and style of the annotation; returns whether anything changed. */
    public boolean updateFromAnnotation(@NonNull Annotation annotation, @NonNull Matrix transformationMatrix, float scale) {
        return setAnnotation(annotation, transformationMatrix, scale);
    }

    public void addPoint(@NonNull PointF point, @NonNull Matrix transformationMatrix, float scale) {
        // Items that take points override this; the rest throw on the first drag.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " takes no points.");
    }

    public void draw(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
                     @NonNull Matrix transformationMatrix, float scale) {
        // Reached through drawPreview; an item drawn only on a scaled canvas throws here.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not drawn this way.");
    }

    public void drawOnScaledCanvas(@NonNull Canvas canvas, @NonNull Paint borderPaint, @Nullable Paint fillPaint,
                                   @NonNull Matrix transformationMatrix, float scale) {
        // Reached through drawScaled; an item drawn only by draw throws here.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not drawn this way.");
    }

    @Nullable
    public Annotation createAnnotation(int pageIndex, @NonNull Matrix transformationMatrix, float scale) {
        // Reached through toAnnotation; an item that never overrides this throws instead of
        // returning null.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " makes no annotation this way.");
    }

    public boolean setAnnotation(@NonNull Annotation annotation, @NonNull Matrix transformationMatrix, float scale) {
        // Reached through updateFromAnnotation.
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not updated this way.");
    }

    /** Erases the parts within the threshold of (x, y); returns whether anything was erased. */
    public boolean erase(float x, float y, float threshold) {
        // By default nothing can be erased, so erasing leaves the item as it is.
        return false;
    }
}

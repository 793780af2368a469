package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.List;

/**
 * A drawable that is used for drawing a stylized marker for annotation line ends.
 */
public final class LineEndBorderDrawable extends Drawable {

    /**
     * Kept only so mutate() can rebuild an identical drawable.
     */
    @NonNull
    private final Context context;
    @ColorInt
    private final int color;
    private final float strokeWidth;
    private final int horizontalInset;
    private final int verticalInset;
    @NonNull
    private final LineShape lineRenderer;
    @NonNull
    private final Path borderPath;
    @NonNull
    private final Paint fillPaint;
    private boolean selected;
    private final static Matrix identityMatrix = new Matrix();

    // Used to reconstruct the drawable with custom border style.
    @NonNull
    private final BorderStyle borderStyle;
    @Nullable
    private final List<Integer> dashArray;
    @NonNull
    private final LineEndType startLineEnd;
    @NonNull
    private final LineEndType endLineEnd;

    @NonNull
    private Paint linePaint;

    /**
     * Create an instance of this drawable using given styling configuration.
     *
     * @param context      The context used to load various resources and/or constants.
     * @param color        Color to stroke the border in.
     * @param strokeWidth  Border thickness.
     */
    public LineEndBorderDrawable(@NonNull Context context, @ColorInt int color, float strokeWidth, @NonNull LineEndType startLineEnd, @NonNull LineEndType endLineEnd) {
        this(context, color, strokeWidth, BorderStyle.SOLID, null, startLineEnd, endLineEnd);
    }

    /**
     * Create an instance of this drawable using given styling configuration.
     *
     * @param context      The context used to load various resources and/or constants.
     * @param color        Color to stroke the border in.
     * @param strokeWidth  Border thickness.
     * @param borderStyle  The style of the border.
     * @param dashArray    Array of integers specifying dash pattern element widths. Used with {@code DASHED} border style.
     */
    public LineEndBorderDrawable(@NonNull Context context, @ColorInt int color, float strokeWidth, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray) {
        this(context, color, strokeWidth, borderStyle, dashArray, LineEndType.NONE, LineEndType.NONE);

        // This check runs after the delegated constructor has already built the drawable; DASHED
        // needs at least two dash entries.
        if (borderStyle == BorderStyle.DASHED && (dashArray == null || dashArray.size() < 2)) {
            throw new IllegalArgumentException("You need to specify dash array when at least 2 elements when using DASHED border style.");
        }
    }

    private LineEndBorderDrawable(@NonNull Context context, @ColorInt int color, float strokeWidth, @NonNull BorderStyle borderStyle, @Nullable List<Integer> dashArray, @NonNull LineEndType startLineEnd, @NonNull LineEndType endLineEnd) {
        this.context = context;
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.borderStyle = borderStyle;
        this.dashArray = dashArray;
        this.startLineEnd = startLineEnd;
        this.endLineEnd = endLineEnd;

        linePaint = LineShape.createStrokePaint();

        lineRenderer = new LineShape();
        lineRenderer.color = color;
        lineRenderer.strokeWidth = strokeWidth;
        lineRenderer.borderStyle = this.borderStyle;
        lineRenderer.dashArray = dashArray;
        lineRenderer.setLineEnds(new Pair<>(startLineEnd, endLineEnd));

        borderPath = new Path();

        horizontalInset = ViewUtils.dpToPx(context, 8);
        verticalInset = ViewUtils.dpToPx(context, 2);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(this.color);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @NonNull
    @Override
    public Drawable mutate() {
        // Returns a fresh instance instead of this, so state changes such as selection never reach
        // other users of the original.
        return new LineEndBorderDrawable(context, color, strokeWidth, borderStyle, dashArray, startLineEnd, endLineEnd);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Empty bounds are ignored, so the last valid line and path stay in use.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }

        // Horizontal line centered vertically.
        final int y = bounds.height() / 2;
        // For bounds 100x20 at density 1, the line runs from x 8 to 92 at y 10.
        lineRenderer.setEndpoints((float) horizontalInset, (float) y, (float) (bounds.width() - horizontalInset), (float) y);

        // Offset path. We use Path so we don't have to recreate Path for every draw call.
        borderPath.reset();
        // Corner radius 4 is in raw pixels, not dp.
        borderPath.addRoundRect(new RectF(verticalInset, verticalInset, bounds.width() - verticalInset, bounds.height() - verticalInset), 4, 4, Path.Direction.CW);
        borderPath.setFillType(Path.FillType.EVEN_ODD);

        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (selected) {
            // When selected, a filled rounded background in the line color is drawn and the line
            // switches to a readable contrasting color over it.
            int colorForeground = ColorHelper.getReadableForegroundColor(context, color);
            lineRenderer.color = colorForeground;

            canvas.drawPath(borderPath, fillPaint);
        } else {
            lineRenderer.color = color;
        }

        lineRenderer.draw(canvas, linePaint, null, identityMatrix, 1);
    }

    /**
     * Alpha and color filters are ignored by this drawable.
     */
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Redraw is left to the caller via the returned flag; paint colors are chosen at draw time.
     */
    @Override
    protected boolean onStateChange(int[] state) {
        boolean newSelectedState = false;
        for (int stateItem : state) {
            if (stateItem == android.R.attr.state_selected) {
                newSelectedState = true;
                break;
            }
        }
        boolean changed = newSelectedState != selected;
        selected = newSelectedState;
        return changed;
    }
}

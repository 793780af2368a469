package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/** Drawable that is a circle and changes appearance if enabled. */
public final class CheckableCircleDrawable extends Drawable {

    /**
     * Both radii are stored in pixels, converted from the dp values passed in.
     */
    private final int innerRadius;
    private final int outerRadius;
    @ColorInt private final int backgroundColor;
    @NonNull private final Paint fillPaint;
    @NonNull private final Paint strokePaint;
    @NonNull private final Paint innerPaint;
    @Nullable private CheckerboardShaderFactory shaderFactory;
    @ColorInt private final int outlineColor;
    @IntRange(from = 0, to = 255) private int alpha = 255;
    private boolean enabled = true;

    /**
     * Create a new instance of this class.
     *
     * @param context A context.
     * @param outlineColor The color of the outline stroke around the background.
     * @param backgroundColor The fill color of the center circle.
     * @param innerRadius The inner radius of the element.
     * @param outerRadius The outer radius of the element (inner + stroke width).
     */
    public CheckableCircleDrawable(@NonNull final Context context,
                                   @ColorInt final int outlineColor,
                                   @ColorInt final int backgroundColor,
                                   final int innerRadius,
                                   final int outerRadius) {
        this.outlineColor = outlineColor;
        this.backgroundColor = backgroundColor;

        fillPaint = new Paint();
        strokePaint = new Paint();
        innerPaint = new Paint();

        strokePaint.setColor(outlineColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ViewUtils.dpToPx(context, 1));
        strokePaint.setAntiAlias(true);

        innerPaint.setStyle(Paint.Style.FILL);
        innerPaint.setAntiAlias(true);
        innerPaint.setColor(Color.WHITE);

        this.innerRadius = ViewUtils.dpToPx(context, innerRadius);
        this.outerRadius = ViewUtils.dpToPx(context, outerRadius);

        // Create transparency checkerboard shader if the background color is not fully opaque.
        if (Color.alpha(backgroundColor) != 255) {
            // Only translucent backgrounds get a checkerboard, so the transparency is visible;
            // opaque colors use a plain fill.
            shaderFactory = new CheckerboardShaderFactory(context);
        }

        // Paints depend on bounds, alpha and enabled state, so this runs again whenever any of
        // them changes.
        updatePaints();
    }

    /**
     * Create a new instance of this class.
     * <p>
     * Uses {@link #innerRadius} 8 and {@link #outerRadius} 10.
     *
     * @param context A context.
     * @param outlineColor The color of the outline stroke around the background.
     * @param backgroundColor The fill color of the center circle.
     */
    public CheckableCircleDrawable(@NonNull final Context context,
                                   @ColorInt final int outlineColor,
                                   @ColorInt final int backgroundColor) {
        this(context, outlineColor, backgroundColor, 8, 10);
    }

    private void updatePaints() {
        fillPaint.reset();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        if (shaderFactory == null) {
            fillPaint.setColor(backgroundColor);
        } else {
            // The checker size depends on the current bounds width, so this shader is rebuilt on
            // each bounds change.
            fillPaint.setShader(shaderFactory.createShader(getBounds().width(), backgroundColor));
        }

        fillPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);

        // Paint white if enabled, gray otherwise.
        innerPaint.setColor(enabled ? Color.WHITE : Color.GRAY);
    }

    @Override
    protected final void onBoundsChange(final Rect bounds) {
        super.onBoundsChange(bounds);
        updatePaints();
    }

    @Override
    public final void draw(@NonNull final Canvas canvas) {
        final int w = getBounds().width();
        final int h = getBounds().height();
        final float centerX = w / 2.0f;
        final float centerY = h / 2.0f;

        // The white or gray inner circle sits under the fill, so a translucent background shows
        // enabled state through it. It is 1 px smaller to keep it from bleeding past the fill
        // edge.
        canvas.drawCircle(centerX, centerY, (float) (innerRadius - 1), innerPaint);

        canvas.drawCircle(centerX, centerY, (float) innerRadius, fillPaint);
        canvas.drawCircle(centerX, centerY, (float) outerRadius, strokePaint);
    }

    @Override
    public final void setAlpha(@IntRange(from = 0, to = 255) final int alpha) {
        this.alpha = alpha;
        updatePaints();
        invalidateSelf();
    }

    @Override
    public final int getAlpha() {
        return alpha;
    }

    @Override
    public final void setColorFilter(final ColorFilter colorFilter) {
        // Only the fill is filtered; the stroke and inner circle keep their colors.
        fillPaint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Enabled only when state_enabled is present, so an empty state array means disabled. Paints
     * are refreshed even when nothing changed.
     */
    @Override
    protected final boolean onStateChange(final int[] state) {
        boolean newEnabledState = false;
        for (final int stateItem : state) {
            if (stateItem == android.R.attr.state_enabled) {
                newEnabledState = true;
                break;
            }
        }
        boolean changed = newEnabledState != enabled;
        enabled = newEnabledState;
        updatePaints();
        return changed;
    }

    @Override
    public final boolean isStateful() {
        return true;
    }
}

/*
 * Draws a rounded rectangle in three layers: a white base, a tint in the given color, and a one-dp
 * ring in a darkened shade of that color. Opaque colors tint through a multiply filter, while
 * translucent ones use a CheckerboardShaderFactory shader sized by the bounds width and rebuilt
 * whenever the bounds change. Bounds must be set before drawing, since draw uses the rect and path
 * that onBoundsChange builds. The caller's alpha and color filter are kept so that each rebuilt
 * tint still carries them.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Drawables that renders a barely visible shadow around a rounded rect
 * with the tint specified in the constructor.
 */
public final class RoundRectShadowDrawable extends Drawable {

    private final float cornerRadius;
    private float strokeWidth;

    @NonNull
    private final Paint backgroundPaint = new Paint();
    @NonNull
    private final Paint tintPaint = new Paint();
    @NonNull
    private final Paint shadowPaint = new Paint();

    /**
     * Float copy of the bounds, empty until onBoundsChange runs.
     */
    @NonNull
    private RectF bounds = new RectF();
    /**
     * Outer and inner rounded rects with even-odd fill, so only the ring between them is painted.
     */
    @NonNull
    private Path borderPath = new Path();

    @Nullable
    private CheckerboardShaderFactory shaderFactory;
    @ColorInt
    private final int color;

    /** The alpha and colour filter a caller set on the tint; null while unset. */
    @Nullable
    private Integer alpha;
    @Nullable
    private ColorFilter colorFilter;

    public RoundRectShadowDrawable(@NonNull Context context, @ColorInt int color) {
        this(context, color, (byte) 0);
    }

    private RoundRectShadowDrawable(@NonNull Context context, @ColorInt int color, byte dummy) {
        this.color = color;

        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.WHITE);

        // Any alpha below 255 switches the tint to the checkerboard shader.
        if (Color.alpha(color) != 255) {
            this.shaderFactory = new CheckerboardShaderFactory(context);
        }

        // The width is 0 before any bounds exist, which for the checkerboard picks the small
        // checker size.
        updateTint(0);

        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setDither(true);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(0xAAFFFFFF);
        // The shadow is translucent white multiplied by the darkened color.
        shadowPaint.setColorFilter(new PorterDuffColorFilter(ColorHelper.darken(color), PorterDuff.Mode.MULTIPLY));

        cornerRadius = ViewUtils.dpToPx(context, 2);
        strokeWidth = ViewUtils.dpToPx(context, 1);
    }

    private void updateTint(int width) {
        tintPaint.reset();
        tintPaint.setStyle(Paint.Style.FILL);
        tintPaint.setAntiAlias(true);

        if (shaderFactory == null) {
            // Translucent white multiplied by the color gives the tint.
            tintPaint.setColor(0xAAFFFFFF);
            tintPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        } else {
            tintPaint.setShader(shaderFactory.createShader(width, color));
        }
        // A new tint keeps what the caller set.
        if (alpha != null) {
            tintPaint.setAlpha(alpha);
        }
        // A caller's filter replaces the multiply filter, so an opaque tint then depends on that
        // filter alone.
        if (colorFilter != null) {
            tintPaint.setColorFilter(colorFilter);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        this.bounds.set(bounds);

        // The shader is rebuilt for the new width, e.g. a width of at least 36 dp gets the large
        // checkers.
        updateTint(bounds.width());

        borderPath.reset();
        borderPath.addRoundRect(this.bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        borderPath.setFillType(Path.FillType.EVEN_ODD);

        // For a 100 by 40 rect and a 3 px stroke, the inner rect is 94 by 34 and its corner radius
        // shrinks by 3, floored at 0; if nothing remains, only the outer rect is added, so the
        // whole rect gets the shadow fill.
        RectF innerRect = new RectF(this.bounds);
        innerRect.inset(strokeWidth, strokeWidth);
        if (innerRect.width() > 0 && innerRect.height() > 0) {
            borderPath.addRoundRect(innerRect, Math.max(cornerRadius - strokeWidth, 0), Math.max(cornerRadius - strokeWidth, 0), Path.Direction.CW);
        }
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, backgroundPaint);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, tintPaint);
        canvas.drawPath(borderPath, shadowPaint);
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        // Only the tint takes this alpha; the white base and the ring keep their own.
        this.alpha = alpha;
        tintPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        tintPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

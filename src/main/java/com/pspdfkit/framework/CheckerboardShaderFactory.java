package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

/** A simple factory for producing transparency checkerboard shaders. */
final class CheckerboardShaderFactory {
    /** The threshold below which the smaller checker size will be used. */
    private final int thresholdPx;
    /** The size for constructing a smaller bitmap shader. */
    private final int smallSizePx;
    /** The size for constructing a larger bitmap shader. */
    private final int largeSizePx;

    /**
     * Creates a new instance of this class.
     *
     * @param context The context to load resources from.
     */
    public CheckerboardShaderFactory(@NonNull Context context) {
        // Areas narrower than this use small checkers, so small swatches still show several
        // squares.
        thresholdPx = ViewUtils.dpToPx(context, 36);
        smallSizePx = ViewUtils.dpToPx(context, 3);
        largeSizePx = ViewUtils.dpToPx(context, 8);
    }

    /**
     * Creates a newly constructed bitmap shader for the given dimensions.
     *
     * @param sizePx The dimension of the area to be filled with the shader.
     * @param tintColor The color to tint the shader checkers with.
     * @return The newly constructed bitmap shader.
     */
    @NonNull
    public final BitmapShader createShader(@IntRange(from = 0) int sizePx, @ColorInt int tintColor) {
        // Choose checker size.
        final int checkerSizePx = sizePx < thresholdPx ? smallSizePx : largeSizePx;
        // Create an empty bitmap.
        int totalSizePx = 2 * checkerSizePx;
        // The tile is 2x2 checkers; with 8 px checkers it is 16x16 px and repeats across the fill
        // area.
        Bitmap transparencyBitmap = Bitmap.createBitmap(totalSizePx, totalSizePx, Bitmap.Config.ARGB_8888);

        // Create paint.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // Faint dark checkers, drawn in the top-left and bottom-right cells only, so the pattern
        // alternates when tiled.
        paint.setColor(0x22000000);

        // Draw the checkerboard.
        Canvas canvas = new Canvas(transparencyBitmap);
        Rect checkerRect = new Rect(0, 0, checkerSizePx, checkerSizePx);
        canvas.drawRect(checkerRect, paint);
        checkerRect.offset(checkerSizePx, checkerSizePx);
        canvas.drawRect(checkerRect, paint);

        // Tint checkerboard with our own color.
        checkerRect.set(0, 0, totalSizePx, totalSizePx);
        // The tint is drawn over the whole tile after the checkers, so a translucent tint lets the
        // checkers show through it.
        paint.setColor(tintColor);
        canvas.drawRect(checkerRect, paint);

        // Init the background using the checkerboard pattern.
        return new BitmapShader(transparencyBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }
}

/*
 * Checks small drawing helpers with Robolectric's native graphics, so the pixels read back from
 * bitmaps are real rendering results. One test covers color inversion and moving a rectangle
 * inside bounds. Another covers the checker size the checkerboard shader picks for a given swatch
 * size. The last covers the cross-fade of a thumbnail drawable over its placeholder as the shadow
 * clock is advanced.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

/**
 * mdpi makes one dp equal one pixel, so any density-scaled size in these helpers lines up directly
 * with the pixel positions asserted below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingUtilitiesTest {

    @Test
    public void colorsAreInvertedAndRectsMovedInside() {
        // Each color channel is inverted while alpha is kept: 0x10 becomes 0xEF, 0x20 becomes 0xDF
        // and 0x30 becomes 0xCF.
        assertEquals(0xFFEFDFCF, GraphicsUtils.adjustColor(0xFF102030, false, true));
        RectF rect = new RectF(-10, 0, 40, 10);
        // The rectangle reaches 10 past the left edge; fitInside shifts it right by 10 and keeps
        // its width of 50 rather than clipping it.
        GraphicsUtils.fitInside(rect, new RectF(0, 0, 100, 100));
        assertEquals(new RectF(0, 0, 50, 10), rect);
    }

    @Test
    public void checkerboardsHaveSmallCheckersForSmallSwatches() {
        CheckerboardShaderFactory factory = new CheckerboardShaderFactory(RuntimeEnvironment.getApplication());
        Paint paint = new Paint();
        Bitmap small = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        paint.setShader(factory.createShader(20, Color.TRANSPARENT));
        new Canvas(small).drawPaint(paint);
        // For swatch 20, (1,1) is dark and (4,1) is clear, so a checker edge lies between x 1 and
        // 4; (4,4) being dark again shows the alternation.
        assertEquals(0x22000000, small.getPixel(1, 1));
        assertEquals(0, small.getPixel(4, 1));
        assertEquals(0x22000000, small.getPixel(4, 4));

        Bitmap large = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        paint.setShader(factory.createShader(40, Color.TRANSPARENT));
        new Canvas(large).drawPaint(paint);
        // For swatch 40, (4,1) is still dark and (9,1) is clear, so the checkers are wider than
        // for the smaller swatch.
        assertEquals(0x22000000, large.getPixel(4, 1));
        assertEquals(0, large.getPixel(9, 1));
    }

    @Test
    public void thumbnailsFadeInOverTheirPlaceholder() {
        Bitmap thumbnail = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        thumbnail.eraseColor(Color.BLACK);
        FadeInBitmapDrawable drawable = new FadeInBitmapDrawable(RuntimeEnvironment.getApplication().getResources(), thumbnail,
                new ColorDrawable(Color.WHITE), true);
        drawable.setBounds(0, 0, 4, 4);
        Bitmap screen = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

        // Only the clock moves: idling the main looper would also run what background work of
        // earlier tests posted to it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        drawable.draw(new Canvas(screen));
        // At 50 ms a black thumbnail drawn over white gives a red channel near 0x80, within 2, so
        // the fade is about halfway.
        assertEquals(0x80, Color.red(screen.getPixel(1, 1)), 2);

        ShadowSystemClock.advanceBy(Duration.ofMillis(60));
        // Clearing to white first shows that the final frame alone covers the pixel: at 110 ms it
        // is pure black with no placeholder left.
        screen.eraseColor(Color.WHITE);
        drawable.draw(new Canvas(screen));
        assertEquals(Color.BLACK, screen.getPixel(1, 1));
    }
}

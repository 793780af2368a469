package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

/**
 * This Drawable wraps the original Drawable to add a circle background and perform a color tint on it.
 */
public final class CircleBitmapDrawable extends Drawable {

    @NonNull
    private final Bitmap circularBitmap;
    @NonNull
    private final Paint bitmapPaint;

    public CircleBitmapDrawable(@NonNull Context context, @NonNull Drawable drawable, @ColorInt int color) {
        Bitmap bitmap;
        //Extract a Bitmap out of the Drawable
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            //Create Bitmap from Drawable
            if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            } else {
                //If the Drawable has zero size render single-pixel-size bitmap
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        //Create the final Bitmap with some space around the original Bitmap
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int padding = ViewUtils.dpToPx(context, 8);
        // The square side comes from width only: with 24 px width and 8 px padding it is 40 px,
        // radius 20. A taller source gets cropped at the top and bottom.
        int size = padding * 2 + bitmapWidth;
        float radius = (float) size / 2;

        circularBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setBounds(0, 0, size, size);

        Bitmap mask = circularBitmap;
        Bitmap source = bitmap;

        //Create the mask for the round shape of the final Bitmap
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The tint is forced to alpha 240, slightly translucent.
        int colorForeground = Color.argb(240, Color.red(color), Color.green(color), Color.blue(color));
        paint.setColor(colorForeground);
        // SRC_OUT paints the circle only where the bitmap is transparent, leaving the icon as a
        // cutout in the tinted disc. This only works because the bitmap is drawn first.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

        //Paste the mask onto the final Bitmap
        Canvas canvas = new Canvas(mask);
        canvas.drawBitmap(source, (size - bitmapWidth) / 2f, (size - bitmapHeight) / 2f, null);
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        canvas.drawBitmap(circularBitmap, 0, 0, bitmapPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
    }

    @Override
    public int getIntrinsicWidth() {
        return circularBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return circularBitmap.getHeight();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

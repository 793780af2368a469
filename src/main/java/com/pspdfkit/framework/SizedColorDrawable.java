/*
 * A ColorDrawable whose intrinsic width and height report its current bounds, which the
 * constructor sets to the given size.
 */
package com.pspdfkit.framework;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;

public final class SizedColorDrawable extends ColorDrawable {
    public SizedColorDrawable(@ColorInt int color, @IntRange(from = 0) int width, @IntRange(from = 0) int height) {
        super(color);
        setBounds(0, 0, width, height);
    }

    /**
     * Later setBounds calls change the reported intrinsic size as well.
     */
    @Override
    public int getIntrinsicWidth() {
        return getBounds().width();
    }

    @Override
    public int getIntrinsicHeight() {
        return getBounds().height();
    }
}

package com.pspdfkit.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;

/**
 * Holder for a style resource id and a drawable resource id.
 */
public final class ThemeResourceIds {

    /**
     * Style resource id.
     */
    @StyleRes
    public int styleRes;

    /**
     * Drawable resource id.
     */
    @DrawableRes
    public int drawableRes;

}

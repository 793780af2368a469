package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

/**
 * The default fill colour and the fill colours to choose from.
 */
public interface AnnotationDefaultsFillColorProvider extends AnnotationDefaultsProvider {
    int getDefaultFillColor();

    /**
     * Never null. These are the fill colours offered as choices, given as ints like the default.
     */
    @NonNull
    int[] getAvailableFillColors();
}

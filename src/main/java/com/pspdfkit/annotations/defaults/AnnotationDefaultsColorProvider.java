package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

/**
 * The default colour and the colours to choose from.
 */
public interface AnnotationDefaultsColorProvider extends AnnotationDefaultsProvider {
    int getDefaultColor();

    /**
     * Never null. These are the colours offered as choices, given as ints like the default.
     */
    @NonNull
    int[] getAvailableColors();
}

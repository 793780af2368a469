package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.List;

/**
 * The default border style and the border styles to choose from.
 */
public interface AnnotationDefaultsBorderStyleProvider extends AnnotationDefaultsProvider {
    /**
     * Never null. This is the preset new annotations get before the user picks one from
     * getBorderStylePresets.
     */
    @NonNull
    BorderStylePreset getDefaultBorderStylePreset();

    @NonNull
    List<BorderStylePreset> getBorderStylePresets();
}

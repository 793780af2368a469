/*
 * Supplies the starting values and choices for free-text annotations. The text colour comes from
 * the stored default for the FREETEXT tool. The fill starts transparent, with a palette that
 * includes a clear entry, and text size runs from 10 to 60 with 16 as the default. Every getter
 * returns a constant or a shared palette, so the only state is the context used to look up the
 * colour.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Default provider for free text annotations. Implement {@link AnnotationDefaultsProvider} interface directly if
 * your use case differs.
 */
public class FreeTextAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider,
    AnnotationDefaultsFillColorProvider,
    AnnotationDefaultsPreviewProvider,
    AnnotationDefaultsTextSizeProvider {

    @NonNull
    private final Context context;

    public FreeTextAnnotationDefaultsProvider(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolDefaultColor(context, AnnotationTool.FREETEXT);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        return AnnotationUtils.colorPalette;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Colour, fill colour and text size are the properties declared here; the preview flag is
        // answered separately by isPreviewEnabled.
        return EnumSet.of(AnnotationProperty.COLOR,
            AnnotationProperty.FILL_COLOR,
            AnnotationProperty.TEXT_SIZE);
    }

    @Override
    public int getDefaultFillColor() {
        AnnotationTool tool = AnnotationTool.FREETEXT;
        // The fill starts transparent, so a new annotation shows no background until a fill is
        // chosen.
        return AnnotationUtils.getTransparentColor();
    }

    @Override
    @NonNull
    public int[] getAvailableFillColors() {
        return AnnotationUtils.colorPaletteWithClear;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public float getDefaultTextSize() {
        // The default of 16 lies inside the 10 to 60 range set by the two getters below.
        return 16f;
    }

    @Override
    public float getMaxTextSize() {
        return 60f;
    }

    @Override
    public float getMinTextSize() {
        return 10f;
    }

    @Override
    public boolean isPreviewEnabled() {
        return true;
    }
}

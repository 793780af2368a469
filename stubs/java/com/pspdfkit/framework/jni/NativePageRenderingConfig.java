package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the native engine's page rendering settings. The stand-in renders with the paper
 * colour, the forms flag, the excluded annotation types and annotations, grayscale and inversion;
 * the flags that PageRenderer passes as constants are kept only as part of the settings.
 */
public final class NativePageRenderingConfig {
    final int paperColor;
    final NativeFormRenderingConfig formConfig;
    final boolean renderForms;
    final ArrayList<NativeAnnotationType> excludedAnnotationTypes;
    final boolean toGrayscale;
    final boolean invertColors;
    final boolean hasAlpha;
    /** Annotations left out of the render besides the excluded types (those being edited). */
    @NonNull public final ArrayList<NativeAnnotation> excludedAnnotations = new ArrayList<>();
    /** The constant flags, in argument order. */
    private final String constantFlags;

    public NativePageRenderingConfig(int paperColor, NativeFormRenderingConfig formConfig, boolean flag3, boolean renderForms,
                                     ArrayList<NativeAnnotationType> excludedAnnotationTypes, boolean flag6, boolean toGrayscale,
                                     boolean invertColors, boolean flag9, boolean flag10, byte byte11, boolean flag12,
                                     boolean hasAlpha, boolean flag14) {
        this.paperColor = paperColor;
        this.formConfig = formConfig;
        this.renderForms = renderForms;
        this.excludedAnnotationTypes = excludedAnnotationTypes == null
            ? new ArrayList<NativeAnnotationType>() : excludedAnnotationTypes;
        this.toGrayscale = toGrayscale;
        this.invertColors = invertColors;
        this.hasAlpha = hasAlpha;
        this.constantFlags = "" + flag3 + flag6 + flag9 + flag10 + byte11 + flag12 + flag14;
    }

    /** Identifies the settings that change the pixels, for keys of cached renders. */
    String cacheSignature() {
        ArrayList<NativeAnnotationType> sorted = new ArrayList<>(excludedAnnotationTypes);
        Collections.sort(sorted);
        StringBuilder excluded = new StringBuilder();
        for (NativeAnnotation annotation : excludedAnnotations) {
            excluded.append(annotation.objectNumber).append(',');
        }
        return Integer.toHexString(paperColor) + "/" + renderForms + toGrayscale + invertColors + hasAlpha
            + constantFlags + sorted + excluded;
    }
}

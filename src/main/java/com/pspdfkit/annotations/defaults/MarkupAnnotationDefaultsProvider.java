package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Default provider for markup annotations (underline, highlight, ...). Implement the {@link AnnotationDefaultsProvider}
 * interface directly if your use case differs.
 */
public class MarkupAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider {

    @NonNull
    private final Context context;
    @NonNull
    private final AnnotationTool tool;

    /**
     * Creates the provider for the {@link AnnotationTool} matching the given {@link AnnotationType}.
     *
     * @param annotationType Type of this annotation.
     */
    public MarkupAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationType annotationType) {
        // Delegates so both constructors store a tool; the default color is looked up by that
        // tool.
        this(context, AnnotationTool.fromAnnotationType(annotationType));
    }

    public MarkupAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationTool annotationTool) {
        this.context = context;
        this.tool = annotationTool;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolDefaultColor(context, tool);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        // Markup uses the light palette, unlike the ink and free text providers.
        return AnnotationUtils.lightColorPalette;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Color is the only property reported for markup annotations.
        return EnumSet.of(AnnotationProperty.COLOR);
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }
}

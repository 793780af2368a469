/*
 * Supplies defaults for shape annotations, building on the ink provider. Thickness range and
 * preview come from the ink provider, while the default colour is looked up for whichever tool was
 * passed in. It adds a border-style choice that is solid by default, plus four dashed presets
 * built on first request and cached. The fill starts transparent. LineAnnotationDefaultsProvider
 * extends this class and replaces its supported properties.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Default provider for shape annotations (circle, square, line). Implement {@link AnnotationDefaultsProvider}
 * interface directly if your use case differs.
 */
public class ShapeAnnotationDefaultsProvider extends InkAnnotationDefaultsProvider implements
    AnnotationDefaultsBorderStyleProvider,
    AnnotationDefaultsFillColorProvider {

    /**
     * The tool whose default colour {@link #getDefaultColor()} gives.
     */
    @NonNull
    private final AnnotationTool tool;

    /**
     * Null until getBorderStylePresets first runs; afterwards it holds the five presets.
     */
    @Nullable
    private List<BorderStylePreset> borderStylePresets;

    /**
     * The same instance is placed first in the preset list, so the default and the first preset
     * are one object.
     */
    @NonNull
    private BorderStylePreset defaultBorderStylePreset = new BorderStylePreset(BorderStyle.SOLID);

    public ShapeAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationTool annotationTool) {
        super(context);
        tool = annotationTool;
    }

    public ShapeAnnotationDefaultsProvider(@NonNull final Context context, @NonNull final AnnotationType annotationType) {
        // Maps the type to its tool with fromAnnotationType, then follows the tool constructor.
        this(context, AnnotationTool.fromAnnotationType(annotationType));
    }

    @Override
    public int getDefaultColor() {
        // Overrides the ink version so each shape tool, not INK, decides the starting colour.
        return AnnotationUtils.getToolDefaultColor(context, tool);
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        return EnumSet.of(AnnotationProperty.COLOR, AnnotationProperty.THICKNESS,
            AnnotationProperty.BORDER_STYLE,
            AnnotationProperty.FILL_COLOR);
    }

    @Override
    public @NonNull
    BorderStylePreset getDefaultBorderStylePreset() {
        return defaultBorderStylePreset;
    }

    @Override
    @NonNull
    public List<BorderStylePreset> getBorderStylePresets() {
        // Lazy list creation is not thread-safe.
        if (borderStylePresets == null) {
            borderStylePresets = new ArrayList<>(5);
            // Adding the default object itself keeps it at index 0 and identical to what
            // getDefaultBorderStylePreset returns.
            borderStylePresets.add(defaultBorderStylePreset);
            // The four dashed presets differ only in their pattern lists: 1-1, 1-3, 3-3 and 6-6.
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 1)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(1, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(3, 3)));
            borderStylePresets.add(new BorderStylePreset(BorderStyle.DASHED, Arrays.asList(6, 6)));
        }

        // Read-only view over the cached list; callers cannot change the presets but see the same
        // entries on every call.
        return Collections.unmodifiableList(borderStylePresets);
    }

    @Override
    public int getDefaultFillColor() {
        // Starting transparent means a new shape shows only its outline until a fill is picked.
        return AnnotationUtils.getTransparentColor();
    }

    @Override
    @NonNull
    public int[] getAvailableFillColors() {
        return AnnotationUtils.colorPaletteWithClear;
    }
}

/*
 * Supplies note defaults: the colour comes from the stored default for the NOTE tool, with the ink
 * palette, the icon names come from the shared list, and "Note" is the starting icon. The property
 * set is empty, so no property is declared even though colour and icon choices are offered.
 */
package com.pspdfkit.annotations.defaults;

import android.content.Context;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.AnnotationUtils;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;

/**
 * Default provider for note annotations. Implement {@link AnnotationDefaultsProvider} interface directly if
 * your use case differs.
 */
public class NoteAnnotationDefaultsProvider implements AnnotationDefaultsColorProvider,
        AnnotationDefaultsNoteIconProvider {

    @NonNull
    private final Context context;

    public NoteAnnotationDefaultsProvider(@NonNull final Context context) {
        this.context = context;
    }

    @Override
    public int getDefaultColor() {
        return AnnotationUtils.getToolDefaultColor(context, AnnotationTool.NOTE);
    }

    @Override
    @NonNull
    public int[] getAvailableColors() {
        return AnnotationUtils.inkColorPalette;
    }

    @Override
    @NonNull
    public EnumSet<AnnotationProperty> getSupportedProperties() {
        // Built with noneOf because an empty EnumSet still needs its element class.
        return EnumSet.noneOf(AnnotationProperty.class);
    }

    @Override
    public @NonNull String[] getAvailableIconNames() {
        return AnnotationUtils.noteIconNames;
    }

    @Override
    public boolean forceDefaults() {
        return false;
    }

    @Override
    public @NonNull String getDefaultIconName() {
        // The starting icon name, expected to be one of the names from getAvailableIconNames.
        return "Note";
    }
}

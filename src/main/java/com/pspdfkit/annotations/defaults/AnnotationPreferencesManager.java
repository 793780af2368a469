package com.pspdfkit.annotations.defaults;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * The user's last choices for the annotations each tool makes; a tool without a choice yet gets
 * its default.
 */
public interface AnnotationPreferencesManager {
    /**
     * Returns the tool's last chosen colour, or its default while none was chosen.
     */
    @ColorInt
    int getColor(@NonNull AnnotationTool tool);

    void setColor(@NonNull AnnotationTool tool, @ColorInt int color);

    /**
     * Never null. Falls back to the default icon, as getColor falls back to the default colour.
     */
    @NonNull
    String getNoteAnnotationIcon(@NonNull AnnotationTool tool);

    void setNoteAnnotationIcon(@NonNull AnnotationTool tool, @NonNull String iconName);
}

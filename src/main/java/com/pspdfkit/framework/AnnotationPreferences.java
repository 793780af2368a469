/*
 * Stores the user's colour and note icon choices for each annotation tool in a private
 * shared-preferences file, under keys built from the tool's enum name. Reads look up the defaults
 * provider for the tool's annotation type and fall back to its default. Writes go straight to the
 * preferences without consulting the provider, so a forced default still wins on the next read.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsProvider;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * The user's preferred settings for the annotations they create, kept in the app's shared
 * preferences. A tool without a choice, or whose defaults provider forces its defaults, gets the
 * provider's default. The document view offers it to the annotation tools.
 */
public final class AnnotationPreferences implements AnnotationPreferencesManager {
    private static final String PREFERENCES_NAME = "PSPDFKit.AnnotationPreferences";

    @NonNull private final SharedPreferences preferences;
    @NonNull public final AnnotationDefaultsManager defaultsManager;

    public AnnotationPreferences(@NonNull Context context, @NonNull AnnotationDefaultsManager defaultsManager) {
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        this.defaultsManager = defaultsManager;
    }

    /**
     * Asks the defaults manager for the provider of the given interface for the tool's annotation
     * type; both getters treat a null result as having no provider.
     */
    private <T extends AnnotationDefaultsProvider> T provider(@NonNull AnnotationTool tool, @NonNull Class<T> type) {
        return defaultsManager.getAnnotationDefaultsProvider(tool.toAnnotationType(), type);
    }

    @Override
    public int getColor(@NonNull AnnotationTool tool) {
        AnnotationDefaultsColorProvider provider = provider(tool, AnnotationDefaultsColorProvider.class);
        // With no colour provider the fallback is the transparent colour. If the provider forces
        // its defaults, any stored choice is ignored: the ink tool then returns the provider's
        // colour even after a different colour was stored under "color_INK".
        int defaultColor = provider == null ? AnnotationUtils.getTransparentColor() : provider.getDefaultColor();
        return provider != null && provider.forceDefaults() ? defaultColor : preferences.getInt("color_" + tool.name(), defaultColor);
    }

    @Override
    public void setColor(@NonNull AnnotationTool tool, int color) {
        // The key must match the one getColor reads; apply() commits the edit without waiting for
        // the write to disk.
        preferences.edit().putInt("color_" + tool.name(), color).apply();
    }

    @NonNull
    @Override
    public String getNoteAnnotationIcon(@NonNull AnnotationTool tool) {
        AnnotationDefaultsNoteIconProvider provider = provider(tool, AnnotationDefaultsNoteIconProvider.class);
        // With no icon provider the fallback is the plain note icon constant; a forcing provider
        // overrides any stored icon name.
        String defaultIcon = provider == null ? NoteAnnotation.NOTE : provider.getDefaultIconName();
        return provider != null && provider.forceDefaults() ? defaultIcon : preferences.getString("note_icon_" + tool.name(), defaultIcon);
    }

    @Override
    public void setNoteAnnotationIcon(@NonNull AnnotationTool tool, @NonNull String iconName) {
        preferences.edit().putString("note_icon_" + tool.name(), iconName).apply();
    }
}

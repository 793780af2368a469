/*
 * Fills the static theme configuration fields of ThemeConfigurations from a context. Code that
 * reads them gets values only after parseThemeConfigurations has run.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Reads the theme configurations that {@link ThemeConfigurations} hands out.
 */
public final class ConfigurationUtils {
    private ConfigurationUtils() {
    }

    /**
     * Replaces both configurations on each call.
     */
    public static void parseThemeConfigurations(@NonNull Context context) {
        ThemeConfigurations.annotationThemeConfiguration = new AnnotationThemeConfiguration(context);
        ThemeConfigurations.formSelectionThemeConfiguration = new FormSelectionThemeConfiguration(context);
    }
}

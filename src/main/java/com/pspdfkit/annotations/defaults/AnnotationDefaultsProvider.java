package com.pspdfkit.annotations.defaults;

import android.support.annotation.NonNull;

import java.util.EnumSet;

/**
 * Gives the defaults of the annotations one tool makes.
 */
public interface AnnotationDefaultsProvider {
    /** The properties the user may change for these annotations. */
    @NonNull
    EnumSet<AnnotationProperty> getSupportedProperties();

    /** Whether new annotations always take the defaults, not the user's last choices. */
    boolean forceDefaults();
}

package com.pspdfkit.framework;

/**
 * The user's preferred settings for the annotations they create. The document view offers it to
 * the annotation tools.
 */
public final class AnnotationPreferences {
}

package com.pspdfkit.ui.special_mode.controller;

/**
 * Shows and hides the property inspector of the annotation being edited.
 */
public interface AnnotationInspectorController {
    boolean hasAnnotationInspector();

    /**
     * The flag chooses whether showing or hiding is animated.
     */
    void toggleAnnotationInspector(boolean animated);
}

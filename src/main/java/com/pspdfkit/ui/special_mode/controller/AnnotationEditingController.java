package com.pspdfkit.ui.special_mode.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * The annotation editing mode: the selected annotation and what can be done with it.
 */
public interface AnnotationEditingController {
    @Nullable
    Annotation getCurrentlySelectedAnnotation();

    @NonNull
    AnnotationManager getAnnotationManager();

    void deleteCurrentlySelectedAnnotation();

    void saveCurrentlySelectedAnnotation();

    @NonNull
    PdfFragment getFragment();

    /** Whether the property inspector can be shown for the selected annotation. */
    boolean shouldDisplayPicker();

    /**
     * Takes no animation flag, unlike AnnotationInspectorController.toggleAnnotationInspector.
     */
    void toggleAnnotationInspector();

    void bindAnnotationInspectorController(@NonNull AnnotationInspectorController annotationInspectorController);

    /**
     * Takes no argument, so it ends whichever controller is bound.
     */
    void unbindAnnotationInspectorController();
}

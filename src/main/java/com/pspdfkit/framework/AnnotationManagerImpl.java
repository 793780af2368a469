/*
 * Adds to the public annotation manager the calls that report selection, creation-mode and
 * editing-mode events to listeners. The creation controller calls the enter, change and exit
 * creation-mode methods as its tool changes, and calls the settings-change method after each style
 * setter.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * The annotation manager as the library's modes use it: it also sends the events to the
 * listeners.
 */
public interface AnnotationManagerImpl extends AnnotationManager {
    void dispatchAnnotationSelected(@NonNull Annotation annotation, boolean selection);

    void dispatchAnnotationDeselected(@NonNull Annotation annotation, boolean selection);

    /**
     * The creation controller calls this only when the mode turns on from off; when a tool
     * replaces another while the mode is on, it calls the change method instead.
     */
    void dispatchEnterCreationMode(@NonNull AnnotationCreationController creationController);

    void dispatchChangeCreationMode(@NonNull AnnotationCreationController creationController);

    void dispatchExitCreationMode(@NonNull AnnotationCreationController creationController);

    /**
     * Called after each change to the colour, fill, thickness, border or line ends, so listeners
     * can read the new values from the controller passed.
     */
    void dispatchCreationModeSettingsChange(@NonNull AnnotationCreationController creationController);

    void dispatchEnterEditingMode(@NonNull AnnotationEditingController editingController);

    void dispatchExitEditingMode(@NonNull AnnotationEditingController editingController);

    void dispatchChangeEditingMode(@NonNull AnnotationEditingController editingController);

    /** Whether every listener lets the annotation be selected. */
    boolean dispatchPrepareAnnotationSelection(@NonNull AnnotationSelectionController selectionController, @NonNull Annotation annotation,
                                               boolean animated);
}

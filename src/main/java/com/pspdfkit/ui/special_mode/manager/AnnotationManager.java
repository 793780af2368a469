/*
 * Declares where listeners register for a document's annotation events: selection and deselection,
 * annotation updates, and entering, changing and leaving the creation and editing modes. Each
 * event kind has a nested listener interface and a matching add and remove pair. The mode
 * callbacks receive that mode's controller, so a listener can read its settings or act on the
 * selection. There are two update listener types: the nested one, whose add and remove are
 * deprecated, and the one from AnnotationProvider.
 */
package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

/**
 * Listeners for changes to the annotations of a document: selection, creation and editing modes,
 * and changed annotations.
 */
public interface AnnotationManager {

    /** Told when an annotation has changed. */
    interface OnAnnotationUpdatedListener {
        void onAnnotationUpdated(@NonNull Annotation annotation);
    }

    /** Told before and after an annotation is selected; any listener may refuse the selection. */
    interface OnAnnotationSelectedListener {
        /**
         * Gets the selection controller, so a listener preparing the selection can set resizing,
         * aspect ratio and dragging for it; the boolean result is its vote on whether the
         * selection goes ahead.
         */
        boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation,
                                             boolean annotationCreated);

        void onAnnotationSelected(@NonNull Annotation annotation, boolean annotationCreated);
    }

    interface OnAnnotationDeselectedListener {
        void onAnnotationDeselected(@NonNull Annotation annotation, boolean reselected);
    }

    interface OnAnnotationCreationModeChangeListener {
        /**
         * All three calls of this listener get an AnnotationCreationController, from which the
         * tool's colour, fill colour and thickness can be read.
         */
        void onEnterAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        void onChangeAnnotationCreationMode(@NonNull AnnotationCreationController controller);

        void onExitAnnotationCreationMode(@NonNull AnnotationCreationController controller);
    }

    interface OnAnnotationCreationModeSettingsChangeListener {
        /**
         * Gets the same kind of controller as the mode change listener, so the new colour, fill
         * colour and thickness are read from it rather than passed as arguments.
         */
        void onAnnotationCreationModeSettingsChange(@NonNull AnnotationCreationController controller);
    }

    interface OnAnnotationEditingModeChangeListener {
        /**
         * Gets the editing controller, through which a listener can reach the selected annotation,
         * delete or save it, or toggle its inspector.
         */
        void onEnterAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        void onChangeAnnotationEditingMode(@NonNull AnnotationEditingController controller);

        void onExitAnnotationEditingMode(@NonNull AnnotationEditingController controller);
    }

    void addOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    void removeOnAnnotationSelectedListener(@NonNull OnAnnotationSelectedListener listener);

    void addOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    void removeOnAnnotationDeselectedListener(@NonNull OnAnnotationDeselectedListener listener);

    /** @deprecated use {@link #addOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener)}. */
    @Deprecated
    void addOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    @Deprecated
    void removeOnAnnotationUpdatedListener(@NonNull OnAnnotationUpdatedListener listener);

    void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener);

    void addOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    void removeOnAnnotationCreationModeChangeListener(@NonNull OnAnnotationCreationModeChangeListener listener);

    void addOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    void removeOnAnnotationCreationModeSettingsChangeListener(@NonNull OnAnnotationCreationModeSettingsChangeListener listener);

    void addOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);

    void removeOnAnnotationEditingModeChangeListener(@NonNull OnAnnotationEditingModeChangeListener listener);
}

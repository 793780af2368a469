package com.pspdfkit.ui.special_mode.manager;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;

/**
 * Listeners for changes to the annotations of a document.
 */
public interface AnnotationManager {

    /** Told when an annotation has changed. */
    interface OnAnnotationUpdatedListener {
        void onAnnotationUpdated(@NonNull Annotation annotation);
    }
}

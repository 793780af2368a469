package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/**
 * Hands the changes of annotations on to a listener of the older kind, which hears only of
 * updates. Two wrappers of the same listener are equal, so the listener can be removed again.
 */
final class AnnotationUpdatedListenerWrapper implements AnnotationProvider.OnAnnotationUpdatedListener {
    @NonNull private final AnnotationManager.OnAnnotationUpdatedListener listener;

    AnnotationUpdatedListenerWrapper(@NonNull AnnotationManager.OnAnnotationUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * Creations and removals are dropped, because the wrapped listener hears only of updates.
     */
    @Override
    public void onAnnotationCreated(@NonNull Annotation annotation) {
    }

    @Override
    public void onAnnotationUpdated(@NonNull Annotation annotation) {
        listener.onAnnotationUpdated(annotation);
    }

    @Override
    public void onAnnotationRemoved(@NonNull Annotation annotation) {
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows the wrapped listener, so a fresh wrapper finds and removes the
        // registered one. hashCode must agree with this.
        return o instanceof AnnotationUpdatedListenerWrapper && ((AnnotationUpdatedListenerWrapper) o).listener.equals(listener);
    }

    @Override
    public int hashCode() {
        return listener.hashCode();
    }
}

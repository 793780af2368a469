package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

/**
 * A view that shows one annotation on a page and can be reused for other annotations.
 */
public interface AnnotationView<T extends Annotation> {
    /**
     * Called when the view has finished preparing and can be shown.
     */
    interface OnReadyForDisplayListener<T extends Annotation> {
        void onReadyForDisplay(@NonNull AnnotationView<T> annotationView);
    }

    T getAnnotation();

    boolean isDisplayed();

    boolean isSelected();

    boolean isEditable();

    void setAnnotation(@NonNull T annotation);

    void prepare();

    void reset();

    void release();

    /**
     * Takes the page-to-view matrix and the current zoom scale, so the view can place itself over
     * the annotation.
     */
    void applyMatrix(@NonNull Matrix matrix, float scale);

    void setOnReadyForDisplayListener(@Nullable OnReadyForDisplayListener<T> onReadyForDisplayListener);

    View getView();

    /**
     * The return value reports the result of the change.
     */
    boolean setInteractive(boolean interactive);

    /** Called when the view's annotation is selected; returns whether the view took the selection (to edit it in place). */
    boolean onSelected();
}

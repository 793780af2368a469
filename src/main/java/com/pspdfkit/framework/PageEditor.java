package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Edits the annotations of one page (selection and changes). A page layout may hold one.
 */
public final class PageEditor {
    @NonNull private final List<Annotation> selectedAnnotations = new ArrayList<>();

    /** Selects the annotations of the page (made by a tool) for editing. */
    public void selectAnnotations(@NonNull Annotation... annotations) {
        selectAnnotations(false, annotations);
    }

    /** Selects the annotations; with editNow, the selection was made to edit them at once. */
    public void selectAnnotations(boolean editNow, @NonNull Annotation... annotations) {
        selectedAnnotations.clear();
        Collections.addAll(selectedAnnotations, annotations);
    }

    /** Ends the selection; the flags tell how it ends (animated, restoring, reselecting). */
    public void deselectAnnotations(boolean animated, boolean restoreAnnotations, boolean reselecting) {
        selectedAnnotations.clear();
    }

    /**
     * Whether the editor takes the tap (before an annotation tool does): a tap while annotations
     * are selected ends their selection.
     */
    public boolean consumeTap(@NonNull MotionEvent event) {
        if (selectedAnnotations.isEmpty()) {
            return false;
        }
        deselectAnnotations(true, false, false);
        return true;
    }

    /** Touches on the selected annotations' views; the editor shows none of its own. */
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        return false;
    }

    /** The views showing the selected annotations. */
    @NonNull
    public Collection<AnnotationView> getAnnotationViews() {
        return Collections.emptyList();
    }

    /** Shows the annotation's changes in its view. */
    public void updateAnnotationView(@NonNull AnnotationView view) {
        view.setAnnotation(view.getAnnotation());
    }
}

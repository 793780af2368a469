package com.pspdfkit.framework;

/**
 * Views that edit their annotation in place.
 */
public final class AnnotationEditor {
    /**
     * Holds only the nested interface and is never instantiated.
     */
    private AnnotationEditor() {
    }

    /** A view that edits its annotation in place once the annotation is selected. */
    public interface Editable2 {
        /** Called when the view's annotation is selected; returns whether the view took it to edit. */
        boolean onSelected();
    }
}

package com.pspdfkit.ui.special_mode.controller;

/**
 * What the user may do with the selected annotations: resize them (with guides), keep their
 * aspect ratio, drag them.
 */
public interface AnnotationSelectionController {
    void setResizeEnabled(boolean resizeEnabled);

    boolean isResizeEnabled();

    void setResizeGuidesEnabled(boolean resizeGuidesEnabled);

    boolean isResizeGuidesEnabled();

    void setKeepAspectRatioEnabled(boolean keepAspectRatioEnabled);

    /**
     * Returns a boxed Boolean, unlike the other getters, so it may be null. Unboxing null into a
     * boolean throws NullPointerException.
     */
    Boolean isKeepAspectRatioEnabled();

    void setDraggingEnabled(boolean draggingEnabled);

    boolean isDraggingEnabled();
}

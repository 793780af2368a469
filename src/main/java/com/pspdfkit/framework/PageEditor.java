package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.MotionEvent;

/**
 * Edits the annotations of one page (selection and changes). A page layout may hold one.
 */
public final class PageEditor {
    /**
     * Whether the editor takes the tap (before an annotation tool does), to end the selection of
     * the page's annotations. Nothing is selected on the page yet, so it takes none.
     */
    public boolean consumeTap(@NonNull MotionEvent event) {
        return false;
    }
}

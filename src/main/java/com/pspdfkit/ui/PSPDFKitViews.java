package com.pspdfkit.ui;

import android.support.annotation.NonNull;

/**
 * The views that a PDF activity shows over the document on request.
 */
public interface PSPDFKitViews {

    /**
     * Which view toggleView shows or hides.
     */
    enum Type {
        VIEW_THUMBNAIL_GRID,
        VIEW_SEARCH,
        VIEW_OUTLINE
    }

    /** Shows the view if it is hidden, hides it otherwise. */
    void toggleView(@NonNull Type type);
}

package com.pspdfkit.framework;

import android.support.annotation.NonNull;

/**
 * Renders the media of the pages; it reports what it plays to its callbacks.
 */
public final class PageRenderer2 {
    /**
     * Never instantiated; the class only holds the callback interface.
     */
    private PageRenderer2() {
    }

    /** Told when a page's media starts, pauses and ends playing. */
    public interface RenderCallbacks {
        void enqueue(@NonNull PageRenderRequest request);

        void markInactive(@NonNull PageRenderRequest request);

        void remove(@NonNull PageRenderRequest request);
    }
}

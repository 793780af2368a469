package com.pspdfkit.framework;

/**
 * The question whether an existing file is to be replaced.
 */
public final class ReplaceFileDialog {
    /**
     * Only holds the listener type, so it is never created.
     */
    private ReplaceFileDialog() {
    }

    /** Hears the answer. */
    public interface OnReplaceListener {
        void onReplaceConfirmed();

        void onReplaceCancelled();
    }
}

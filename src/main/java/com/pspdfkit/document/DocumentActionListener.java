package com.pspdfkit.document;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.actions.Action;

/**
 * Handles actions that a document runs.
 */
public interface DocumentActionListener {
    /** Returns true when the action was handled. */
    boolean onExecuteAction(@NonNull Action action);
}

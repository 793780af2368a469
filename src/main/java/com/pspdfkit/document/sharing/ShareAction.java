package com.pspdfkit.document.sharing;

/**
 * What the receiving app is asked to do with a shared document.
 */
public enum ShareAction {
    /** Open it ({@code ACTION_VIEW}). */
    VIEW,
    /** Send it somewhere ({@code ACTION_SEND}). */
    SEND
}

package com.pspdfkit.annotations.actions;

/**
 * The kinds of PDF action that the viewer tells apart.
 */
public enum ActionType {
    /**
     * NamedAction is the one action here that reports this kind.
     */
    NAMED
}

package com.pspdfkit.annotations.actions;

/**
 * The named actions that the viewer handles.
 */
public enum NamedActionType {
    /**
     * Each constant is one viewer feature a NamedAction can ask for.
     */
    PRINT,
    OUTLINE,
    SEARCH,
    FIND,
    SAVEAS
}

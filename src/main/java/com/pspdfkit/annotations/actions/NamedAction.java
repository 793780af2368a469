/*
 * Immutable action carrying one named action type; getType always returns NAMED, so callers check
 * the kind first and then read getNamedActionType to learn which viewer feature is meant.
 */
package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/**
 * An action that names a viewer feature, such as printing.
 */
public class NamedAction extends Action {
    @NonNull private final NamedActionType namedActionType;

    public NamedAction(@NonNull NamedActionType namedActionType) {
        this.namedActionType = namedActionType;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }

    @NonNull
    public NamedActionType getNamedActionType() {
        return namedActionType;
    }
}

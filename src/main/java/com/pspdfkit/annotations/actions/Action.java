package com.pspdfkit.annotations.actions;

import android.support.annotation.NonNull;

/**
 * A PDF action, run when a link or form element is activated.
 */
public abstract class Action {
    /**
     * Each subclass returns one fixed type; NamedAction returns NAMED.
     */
    @NonNull
    public abstract ActionType getType();
}

package com.pspdfkit.forms;

import android.support.annotation.NonNull;

/**
 * An option of a choice field.
 */
public final class FormOption {
    /**
     * Fixed at construction; the option has no other state.
     */
    @NonNull private final String value;

    FormOption(@NonNull String value) {
        this.value = value;
    }

    /** The export value of the option. */
    @NonNull
    public String getValue() {
        return value;
    }
}

package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * One radio button of a group.
 */
public class RadioButtonFormElement extends FormElement {
    /**
     * Read when the form is read; only select() changes it afterwards.
     */
    private boolean selected;
    @Nullable private final String value;

    RadioButtonFormElement(@NonNull RadioButtonFormField formField, boolean selected, @Nullable String value) {
        super(formField);
        this.selected = selected;
        this.value = value;
    }

    /** The value the group takes when this button is on. */
    @Nullable
    public String getValue() {
        return value;
    }

    /** Turns this button on, and the others of its group off, in the document. */
    public void select() {
        // The document is written first, so a failed write throws before any selected flag
        // changes.
        getFormField().setValue(value);
        // Every element of a radio group is a RadioButtonFormElement, so the cast holds. Exactly
        // this one ends up selected.
        for (FormElement element : getFormField().getFormElements()) {
            ((RadioButtonFormElement) element).selected = element == this;
        }
    }

    /** Whether this button is the chosen one of its group. */
    public boolean isSelected() {
        return selected;
    }

    @NonNull
    @Override
    public RadioButtonFormField getFormField() {
        return (RadioButtonFormField) super.getFormField();
    }
}

package com.pspdfkit.forms;

import android.support.annotation.NonNull;

/**
 * One radio button of a group.
 */
public class RadioButtonFormElement extends FormElement {
    private final boolean selected;

    RadioButtonFormElement(@NonNull RadioButtonFormField formField, boolean selected) {
        super(formField);
        this.selected = selected;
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

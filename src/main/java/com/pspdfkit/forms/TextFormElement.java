package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * An element of a text field.
 */
public class TextFormElement extends FormElement {
    TextFormElement(@NonNull TextFormField formField) {
        super(formField);
    }

    /** The text of the field, or null when it has no value. */
    @Nullable
    public String getText() {
        return getFormField().text;
    }

    @NonNull
    @Override
    public TextFormField getFormField() {
        return (TextFormField) super.getFormField();
    }
}

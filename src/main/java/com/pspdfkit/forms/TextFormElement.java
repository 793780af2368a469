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
        // The text lives on the field, so all elements of a field show the same text.
        return getFormField().text;
    }

    /** Sets the field's text in the document. */
    public void setText(@NonNull String text) {
        // Written to the document before the cached text changes, so a failed write leaves the old
        // text.
        getFormField().setValue(text);
        getFormField().text = text;
    }

    @NonNull
    @Override
    public TextFormField getFormField() {
        return (TextFormField) super.getFormField();
    }
}

/*
 * Keeps a text field's current text, which TextFormElement reads, and updates after writing it to
 * the document; null means the field has no value.
 */
package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A text field.
 */
public class TextFormField extends FormField {
    @Nullable String text;

    TextFormField(@NonNull String name, @Nullable String text) {
        super(FormType.TEXT, name);
        this.text = text;
    }

    @Nullable
    @Override
    public TextFormElement getFormElement() {
        return (TextFormElement) super.getFormElement();
    }
}

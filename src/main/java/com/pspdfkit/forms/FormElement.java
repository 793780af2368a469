package com.pspdfkit.forms;

import android.support.annotation.NonNull;

/**
 * One widget of a form field on a page. Its type and name are those of its field.
 */
public class FormElement {
    @NonNull private final FormField formField;

    FormElement(@NonNull FormField formField) {
        this.formField = formField;
    }

    @NonNull
    public FormType getType() {
        return formField.getType();
    }

    /** The fully qualified name of the element's field. */
    @NonNull
    public String getName() {
        return formField.getName();
    }

    @NonNull
    public FormField getFormField() {
        return formField;
    }
}

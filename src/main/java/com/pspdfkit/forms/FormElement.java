package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.WidgetAnnotation;

/**
 * One widget of a form field on a page. Its type and name are those of its field.
 */
public class FormElement {
    @NonNull private final FormField formField;
    /**
     * Set by FormProvider after construction. It stays null when the engine finds no widget
     * annotation for this element.
     */
    @Nullable WidgetAnnotation annotation;
    /**
     * Copied from the field's read-only flag when the form is read, so every element of a field
     * has the same value.
     */
    boolean readOnly;

    FormElement(@NonNull FormField formField) {
        this.formField = formField;
    }

    /**
     * Type and name come from the field, so all elements of a field share them.
     */
    @NonNull
    public FormType getType() {
        return formField.getType();
    }

    /** The fully qualified name of the element's field. */
    @NonNull
    public String getName() {
        return formField.getName();
    }

    /** The widget annotation of this element on its page; null if no page holds the widget. */
    @Nullable
    public WidgetAnnotation getAnnotation() {
        return annotation;
    }

    /** Whether the user may not change the element's value. */
    public boolean isReadOnly() {
        return readOnly;
    }

    @NonNull
    public FormField getFormField() {
        return formField;
    }
}

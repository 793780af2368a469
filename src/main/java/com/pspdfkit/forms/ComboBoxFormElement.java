package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import java.util.List;

/**
 * An element of a combo box.
 */
public class ComboBoxFormElement extends FormElement {
    ComboBoxFormElement(@NonNull ComboBoxFormField formField) {
        super(formField);
    }

    /** The options of the field, in their order. */
    @NonNull
    public List<FormOption> getOptions() {
        return getFormField().options;
    }

    /** The indexes of the selected options. */
    @NonNull
    public List<Integer> getSelectedIndexes() {
        return getFormField().selectedIndexes;
    }

    @NonNull
    @Override
    public ComboBoxFormField getFormField() {
        return (ComboBoxFormField) super.getFormField();
    }
}

package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import java.util.Collections;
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

    /** Selects the option at the index in the document. */
    public void setSelectedIndex(int index) {
        // An index out of range throws in get before the field's value changes.
        getFormField().setValue(getOptions().get(index).getValue());
        // Replaces any earlier selection with this one index; the singleton list cannot be
        // modified.
        getFormField().selectedIndexes = Collections.singletonList(index);
    }

    @NonNull
    @Override
    public ComboBoxFormField getFormField() {
        // The cast holds because the constructor takes only a ComboBoxFormField.
        return (ComboBoxFormField) super.getFormField();
    }
}

/*
 * Holds a drop-down choice field's options, each built from its export value, and the indexes of
 * its selected options; both are fixed at construction as read-only lists.
 */
package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A combo box: a choice field shown as a drop-down list.
 */
public class ComboBoxFormField extends FormField {
    @NonNull final List<FormOption> options;
    @NonNull List<Integer> selectedIndexes;

    ComboBoxFormField(@NonNull String name, @NonNull List<String> optionValues, @NonNull List<Integer> selectedIndexes) {
        super(FormType.COMBOBOX, name);
        List<FormOption> options = new ArrayList<>(optionValues.size());
        for (String value : optionValues) {
            options.add(new FormOption(value));
        }
        this.options = Collections.unmodifiableList(options);
        // The indexes are copied first, so later changes to the caller's list do not reach the
        // field.
        this.selectedIndexes = Collections.unmodifiableList(new ArrayList<>(selectedIndexes));
    }

    @Nullable
    @Override
    public ComboBoxFormElement getFormElement() {
        // The cast holds because FormProvider adds only ComboBoxFormElement elements to a combo
        // box field.
        return (ComboBoxFormElement) super.getFormElement();
    }
}

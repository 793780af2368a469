package com.pspdfkit.forms;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * A group of radio buttons; each button is one element.
 */
public class RadioButtonFormField extends FormField {
    RadioButtonFormField(@NonNull String name) {
        super(FormType.RADIOBUTTON, name);
    }

    /**
     * FormProvider gives a radio group only RadioButtonFormElements, so the cast holds.
     */
    @Nullable
    @Override
    public RadioButtonFormElement getFormElement() {
        return (RadioButtonFormElement) super.getFormElement();
    }
}

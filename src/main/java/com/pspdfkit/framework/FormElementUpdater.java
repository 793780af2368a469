package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.forms.FormElement;

/**
 * Shows a form element again after its value changed.
 */
public interface FormElementUpdater {
    /**
     * Called after the element's value changed, so the shown field matches the new value.
     */
    void refreshElement(@NonNull FormElement formElement);
}

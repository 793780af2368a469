package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.forms.FormElement;
import com.pspdfkit.ui.special_mode.manager.FormManager;

/**
 * This interface contains actions that form element editors must perform.
 *
 * @param <T> Specific type of FormElement that this FormElementEditor implementation handles.
 */
public interface FormElementEditor<T extends FormElement> extends FormManager.OnFormElementEditingModeChangeListener {


    /**
     * @return {@code true} if this editor can be edited by the user, {@code false} otherwise.
     */
    boolean isEditable();

    /**
     * Provides the view instance associated with the editor.
     *
     * @return The editor view instance.
     */
    @NonNull
    View getContentView();

    /**
     * Allows the editor to perform any initialization tasks.
     */
    void startEditing();

    /**
     * Allows the editor to perform any cleanup tasks.
     */
    void stopEditing();

    /**
     * Applies all changes made with the editor to the form element.
     */
    void applyChanges();
}

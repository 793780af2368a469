package com.pspdfkit.forms;

import com.pspdfkit.framework.jni.NativeDocument;

import java.io.IOException;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A form field of the document, with its elements: one for each of its widgets on the pages.
 */
public class FormField {
    @NonNull private final FormType type;
    @NonNull private final String name;
    /**
     * Filled by FormProvider with one element per widget, in widget order. The first is the one
     * getFormElement returns.
     */
    @NonNull final List<FormElement> elements = new ArrayList<>();
    /** The engine's document, which values set on the field are written to. */
    NativeDocument nativeDocument;

    FormField(@NonNull FormType type, @NonNull String name) {
        this.type = type;
        this.name = name;
    }

    @NonNull
    public FormType getType() {
        return type;
    }

    /** The fully qualified name of the field. */
    @NonNull
    public String getName() {
        return name;
    }

    /** The field's first element, or null if it has no widget. */
    @Nullable
    public FormElement getFormElement() {
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * A read-only view of the live list, not a copy: elements added later show through it.
     */
    @NonNull
    public List<FormElement> getFormElements() {
        return Collections.unmodifiableList(elements);
    }

    /** Writes a value to the field in the document; see {@link NativeDocument#setFormFieldValue}. */
    void setValue(@NonNull String value) {
        // Needs nativeDocument, which FormProvider sets once the field is created. A failed write
        // becomes an unchecked IllegalStateException naming the field.
        try {
            nativeDocument.setFormFieldValue(name, value);
        } catch (IOException e) {
            throw new IllegalStateException("Could not set the value of " + name, e);
        }
    }
}

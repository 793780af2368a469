/*
 * Builds every form element of the document on the first getFormElements call and caches the list
 * for later calls. For each engine field, createField picks the field and element classes by type
 * and makes one element per widget. getFormElements then links the field to the native document
 * for writes, copies the field's read-only flag to its elements and attaches each widget's
 * annotation from the annotation provider.
 */
package com.pspdfkit.forms;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.WidgetAnnotation;
import com.pspdfkit.framework.jni.NativeAnnotation;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativeFormField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The form of a document: its fields as the engine reads them from the AcroForm, read once when
 * first asked for.
 */
public final class FormProvider {
    @NonNull private final NativeDocument nativeDocument;
    /** Gives the elements their widget annotations. */
    @NonNull private final AnnotationProvider annotationProvider;
    /**
     * Null until the first successful read; after that, the same unmodifiable list is returned.
     */
    private List<FormElement> formElements;

    public FormProvider(@NonNull NativeDocument nativeDocument, @NonNull AnnotationProvider annotationProvider) {
        this.nativeDocument = nativeDocument;
        this.annotationProvider = annotationProvider;
    }

    /** Every element of every field, in the order of the fields and of their widgets. */
    @NonNull
    public synchronized List<FormElement> getFormElements() {
        // The method is synchronized, so two first callers cannot both read the form.
        if (formElements == null) {
            // Elements are collected locally, so an IOException leaves the cache null and the next
            // call reads the form again.
            List<FormElement> elements = new ArrayList<>();
            try {
                for (NativeFormField nativeField : nativeDocument.getFormFields()) {
                    FormField field = createField(nativeField);
                    // Needed before any setValue or signature write, since both go through this
                    // document.
                    field.nativeDocument = nativeDocument;
                    // The elements are in the order of the field's widgets.
                    for (int i = 0; i < field.elements.size(); i++) {
                        FormElement element = field.elements.get(i);
                        // Read-only is a property of the field, so every widget of the field gets
                        // the same flag.
                        element.readOnly = nativeField.isReadOnly();
                        // Widget index i matches element i because createField adds elements in
                        // widget order; a null widget leaves that element's annotation null.
                        NativeAnnotation widget = nativeDocument.getAnnotationManager().getWidgetAnnotation(nativeField, i);
                        if (widget != null) {
                            element.annotation = (WidgetAnnotation) annotationProvider.getAnnotation(widget.getPageIndex(), widget.getObjectNumber());
                        }
                    }
                    elements.addAll(field.elements);
                }
            } catch (IOException e) {
                throw new IllegalStateException("Could not read the document's form.", e);
            }
            formElements = Collections.unmodifiableList(elements);
        }
        return formElements;
    }

    @NonNull
    private static FormField createField(@NonNull NativeFormField nativeField) {
        // The two enums list the types in the same order.
        FormType type = FormType.values()[nativeField.getType().ordinal()];
        String name = nativeField.getFullyQualifiedName();
        FormField field;
        // Example: an engine type with ordinal 4 maps to TEXT. Each case adds one element per
        // widget, so a field with three widgets gets elements 0 to 2. UNKNOWN, PUSHBUTTON,
        // CHECKBOX and LISTBOX fall through to the default case.
        switch (type) {
            case TEXT:
                TextFormField textField = new TextFormField(name, nativeField.getText());
                for (int i = 0; i < nativeField.getWidgetCount(); i++) {
                    textField.elements.add(new TextFormElement(textField));
                }
                return textField;
            case RADIOBUTTON:
                RadioButtonFormField radioField = new RadioButtonFormField(name);
                for (int i = 0; i < nativeField.getWidgetCount(); i++) {
                    // Each radio element keeps its own widget's selected state and export value.
                    radioField.elements.add(new RadioButtonFormElement(radioField, nativeField.isWidgetSelected(i), nativeField.getWidgetValue(i)));
                }
                return radioField;
            case COMBOBOX:
                ComboBoxFormField comboField = new ComboBoxFormField(name, nativeField.getOptions(), nativeField.getSelectedIndexes());
                for (int i = 0; i < nativeField.getWidgetCount(); i++) {
                    comboField.elements.add(new ComboBoxFormElement(comboField));
                }
                return comboField;
            case SIGNATURE:
                // Signature fields stay plain FormField; only their elements differ.
                field = new FormField(type, name);
                for (int i = 0; i < nativeField.getWidgetCount(); i++) {
                    field.elements.add(new SignatureFormElement(field));
                }
                return field;
            default:
                field = new FormField(type, name);
                for (int i = 0; i < nativeField.getWidgetCount(); i++) {
                    field.elements.add(new FormElement(field));
                }
                return field;
        }
    }
}

package com.pspdfkit.framework.jni;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceEntry;
import org.apache.pdfbox.pdmodel.interactive.form.PDButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDCheckBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDChoice;
import org.apache.pdfbox.pdmodel.interactive.form.PDComboBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDListBox;
import org.apache.pdfbox.pdmodel.interactive.form.PDPushButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDRadioButton;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTerminalField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native engine's view of one AcroForm field, read from PDFBox when the form is
 * read: its name, type, text value, choice options and selection, and which of its widgets are on.
 */
public final class NativeFormField {
    @NonNull private final String name;
    @NonNull private final NativeFormType type;
    @Nullable private final String text;
    @NonNull private final List<String> options;
    @NonNull private final ArrayList<Integer> selectedIndexes;
    @NonNull private final boolean[] widgetSelected;
    @NonNull private final String[] widgetValues;
    /** The widget annotations' dictionaries, in the field's order. */
    @NonNull final List<COSDictionary> widgets;
    private final boolean readOnly;

    private NativeFormField(@NonNull String name, @NonNull NativeFormType type, @Nullable String text, @NonNull List<String> options,
                            @NonNull ArrayList<Integer> selectedIndexes, @NonNull boolean[] widgetSelected, @NonNull String[] widgetValues,
                            @NonNull List<COSDictionary> widgets, boolean readOnly) {
        this.name = name;
        this.type = type;
        this.text = text;
        this.options = options;
        this.selectedIndexes = selectedIndexes;
        this.widgetSelected = widgetSelected;
        this.widgetValues = widgetValues;
        this.widgets = widgets;
        this.readOnly = readOnly;
    }

    @NonNull
    static NativeFormField read(@NonNull PDTerminalField field) throws IOException {
        NativeFormType type = typeOf(field);
        String text = null;
        if (field instanceof PDTextField && inheritedValue(field) != null) {
            text = ((PDTextField) field).getValue();
        }
        List<String> options = Collections.emptyList();
        ArrayList<Integer> selected = new ArrayList<>();
        if (field instanceof PDChoice) {
            PDChoice choice = (PDChoice) field;
            options = choice.getOptionsExportValues();
            selected.addAll(choice.getSelectedOptionsIndex());
            if (selected.isEmpty()) {
                // Without an /I entry, the selection is the options named by the value.
                for (String value : choice.getValue()) {
                    int index = options.indexOf(value);
                    if (index >= 0) {
                        selected.add(index);
                    }
                }
            }
        }
        List<PDAnnotationWidget> widgets = field.getWidgets();
        boolean[] widgetSelected = new boolean[widgets.size()];
        String[] widgetValues = new String[widgets.size()];
        if (field instanceof PDButton && !(field instanceof PDPushButton)) {
            String value = ((PDButton) field).getValue();
            for (int i = 0; i < widgets.size(); i++) {
                String onValue = onValue(widgets.get(i));
                widgetValues[i] = onValue;
                COSName state = widgets.get(i).getAppearanceState();
                widgetSelected[i] = onValue != null
                    ? onValue.equals(value)
                    : state != null && !COSName.Off.equals(state);
            }
        }
        List<COSDictionary> widgetDictionaries = new ArrayList<>();
        for (PDAnnotationWidget widget : widgets) {
            widgetDictionaries.add(widget.getCOSObject());
        }
        return new NativeFormField(field.getFullyQualifiedName(), type, text, options, selected, widgetSelected, widgetValues,
            widgetDictionaries, field.isReadOnly());
    }

    @NonNull
    private static NativeFormType typeOf(@NonNull PDTerminalField field) {
        if (field instanceof PDTextField) return NativeFormType.TEXT;
        if (field instanceof PDRadioButton) return NativeFormType.RADIOBUTTON;
        if (field instanceof PDCheckBox) return NativeFormType.CHECKBOX;
        if (field instanceof PDPushButton) return NativeFormType.PUSHBUTTON;
        if (field instanceof PDComboBox) return NativeFormType.COMBOBOX;
        if (field instanceof PDListBox) return NativeFormType.LISTBOX;
        if (field instanceof PDSignatureField) return NativeFormType.SIGNATURE;
        return NativeFormType.UNKNOWN;
    }

    /** The field's /V, inherited from its parents when it has none of its own. */
    @Nullable
    private static COSBase inheritedValue(@NonNull PDField field) {
        for (PDField current = field; current != null; current = current.getParent()) {
            COSBase value = current.getCOSObject().getDictionaryObject(COSName.V);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /** The widget's on state: the normal appearance name that is not Off. */
    @Nullable
    private static String onValue(@NonNull PDAnnotationWidget widget) {
        if (widget.getAppearance() == null) {
            return null;
        }
        PDAppearanceEntry normal = widget.getAppearance().getNormalAppearance();
        if (normal == null || !normal.isSubDictionary()) {
            return null;
        }
        for (COSName state : ((COSDictionary) normal.getCOSObject()).keySet()) {
            if (!COSName.Off.equals(state)) {
                return state.getName();
            }
        }
        return null;
    }

    /** The fully qualified field name. */
    @NonNull
    public String getFullyQualifiedName() {
        return name;
    }

    @NonNull
    public NativeFormType getType() {
        return type;
    }

    /** The text of a text field, or null when it has no value. */
    @Nullable
    public String getText() {
        return text;
    }

    /** The export values of a choice field's options. */
    @NonNull
    public List<String> getOptions() {
        return options;
    }

    /** The selected option indexes of a choice field. */
    @NonNull
    public ArrayList<Integer> getSelectedIndexes() {
        return selectedIndexes;
    }

    /** Whether the field's read-only flag is set. */
    public boolean isReadOnly() {
        return readOnly;
    }

    public int getWidgetCount() {
        return widgetSelected.length;
    }

    /** The on state of a check box's or radio button's widget, or null. */
    @Nullable
    public String getWidgetValue(int widgetIndex) {
        return widgetValues[widgetIndex];
    }

    /** Whether the widget of a check box or radio button is on. */
    public boolean isWidgetSelected(int widgetIndex) {
        return widgetSelected[widgetIndex];
    }
}

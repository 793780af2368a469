package com.pspdfkit.forms;

/**
 * The types of AcroForm fields. The order is that of the engine's form types, to which they map by
 * ordinal.
 */
public enum FormType {
    /**
     * Inserting or reordering constants breaks the ordinal mapping in FormProvider.createField.
     */
    UNKNOWN,
    PUSHBUTTON,
    CHECKBOX,
    RADIOBUTTON,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}

package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's form field types; same order as {@code com.pspdfkit.forms.FormType}.
 */
public enum NativeFormType {
    UNKNOWN,
    PUSHBUTTON,
    CHECKBOX,
    RADIOBUTTON,
    TEXT,
    LISTBOX,
    COMBOBOX,
    SIGNATURE
}

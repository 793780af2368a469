package com.pspdfkit.framework.jni;

/**
 * Stand-in for the native engine's form colours used while rendering. PDFBox draws form fields from
 * their appearance streams, so the stand-in keeps these values only as part of the render settings.
 */
public final class NativeFormRenderingConfig {
    final int formHighlightColor;
    final int formRequiredFieldBorderColor;
    final int formItemHighlightColor;

    public NativeFormRenderingConfig(int formHighlightColor, int formRequiredFieldBorderColor, int formItemHighlightColor) {
        this.formHighlightColor = formHighlightColor;
        this.formRequiredFieldBorderColor = formRequiredFieldBorderColor;
        this.formItemHighlightColor = formItemHighlightColor;
    }
}

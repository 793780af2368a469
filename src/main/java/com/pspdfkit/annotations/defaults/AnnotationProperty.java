package com.pspdfkit.annotations.defaults;

/**
 * The annotation properties a defaults provider gives defaults for, and that the property
 * inspector offers.
 */
public enum AnnotationProperty {
    /**
     * A provider lists the ones users may change in getSupportedProperties.
     */
    COLOR,
    FILL_COLOR,
    TEXT_SIZE,
    THICKNESS,
    BORDER_STYLE,
    LINE_ENDS,
    LINE_ENDS_FILL_COLOR
}

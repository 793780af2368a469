package com.pspdfkit.annotations.defaults;


/**
 * Whether the property inspector shows a preview of the annotation.
 */
public interface AnnotationDefaultsPreviewProvider extends AnnotationDefaultsProvider {
    /**
     * When false, the property inspector shows no preview.
     */
    boolean isPreviewEnabled();
}

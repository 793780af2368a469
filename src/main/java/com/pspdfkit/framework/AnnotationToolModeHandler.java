/*
 * Mode handler contract that also exposes the annotation tool it handles, never null.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public interface AnnotationToolModeHandler extends AnnotationModeHandler {
    @NonNull
    AnnotationTool getAnnotationTool();
}

package com.pspdfkit.configuration;

import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The settings of a PDF fragment. Only the annotation and form editing settings are here so far,
 * the ones the licence checks read.
 */
public final class PdfConfiguration {
    private final boolean annotationEditingEnabled;
    private final boolean formEditingEnabled;
    @NonNull private final List<AnnotationType> editableAnnotationTypes;
    @NonNull private final List<AnnotationTool> enabledAnnotationTools;

    private PdfConfiguration(Builder builder) {
        this.annotationEditingEnabled = builder.annotationEditingEnabled;
        this.formEditingEnabled = builder.formEditingEnabled;
        this.editableAnnotationTypes = Collections.unmodifiableList(new ArrayList<>(builder.editableAnnotationTypes));
        this.enabledAnnotationTools = Collections.unmodifiableList(new ArrayList<>(builder.enabledAnnotationTools));
    }

    public boolean isAnnotationEditingEnabled() {
        return annotationEditingEnabled;
    }

    public boolean isFormEditingEnabled() {
        return formEditingEnabled;
    }

    /** The annotation types that may be edited; empty means all. */
    @NonNull
    public List<AnnotationType> getEditableAnnotationTypes() {
        return editableAnnotationTypes;
    }

    /** The annotation tools that may be used; empty means all. */
    @NonNull
    public List<AnnotationTool> getEnabledAnnotationTools() {
        return enabledAnnotationTools;
    }

    public static final class Builder {
        private boolean annotationEditingEnabled = true;
        private boolean formEditingEnabled = true;
        @NonNull private List<AnnotationType> editableAnnotationTypes = new ArrayList<>();
        @NonNull private List<AnnotationTool> enabledAnnotationTools = new ArrayList<>();

        public Builder() {
        }

        @NonNull
        public Builder disableFormEditing() {
            formEditingEnabled = false;
            return this;
        }

        @NonNull
        public PdfConfiguration build() {
            return new PdfConfiguration(this);
        }
    }
}

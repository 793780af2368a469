/*
 * Caches, per feature, whether the native license reports support for it, and combines those
 * answers with the viewer configuration and document permissions to decide what may be edited.
 * Each supports method asks NativeLicense only on its first call, stores the Boolean in its field
 * and returns the stored value from then on. A call to invalidate() clears every field, so the
 * next call to each supports method asks the license again. Every method except
 * canUseAnnotationTool is synchronized on the instance, so filling and clearing the cache do not
 * interleave.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeLicense;
import com.pspdfkit.framework.jni.NativeLicenseFeatures;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import java.util.EnumSet;
import java.util.List;

public final class LicenseFeatureCache {
    /**
     * A null in any of these fields means the license has not been asked yet; a non-null value is
     * the cached answer until invalidate() runs.
     */
    @Nullable
    private Boolean annotationEditing;
    @Nullable
    private Boolean documentEditing;
    @Nullable
    private Boolean textSelection;
    @Nullable
    private Boolean pdfCreation;
    @Nullable
    private Boolean acroForms;
    @Nullable
    private Boolean indexedFts;
    @Nullable
    private Boolean digitalSignatures;

    public LicenseFeatureCache() {
    }

    public final synchronized boolean supportsDigitalSignatures() {
        if (this.digitalSignatures == null) {
            // Each query passes a one-element EnumSet; the boolean result is boxed into the field,
            // which is assigned just before the unboxing return and so is never null there while
            // the lock is held.
            this.digitalSignatures = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.DIGITAL_SIGNATURES));
        }

        return this.digitalSignatures;
    }

    public final synchronized boolean supportsAnnotationEditing() {
        if (this.annotationEditing == null) {
            this.annotationEditing = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.ANNOTATION_EDITING));
        }

        return this.annotationEditing;
    }

    public final synchronized boolean canEditAnnotations(@NonNull PdfConfiguration configuration) {
        return this.isAnnotationEditingAllowed(configuration);
    }

    public final synchronized boolean canEditAnnotationType(@NonNull PdfConfiguration configuration, @NonNull AnnotationType type) {
        return this.isAnnotationTypeEditable(configuration, type);
    }

    private synchronized boolean isAnnotationEditingAllowed(@NonNull PdfConfiguration configuration) {
        // The license is checked first; because of short-circuit evaluation the configuration flag
        // is read only when the license allows annotation editing.
        return this.supportsAnnotationEditing() && configuration.isAnnotationEditingEnabled();
    }

    public final synchronized boolean isAnnotationTypeEditable(@NonNull PdfConfiguration configuration, @NonNull AnnotationType type) {
        if (!this.isAnnotationEditingAllowed(configuration)) {
            return false;
        } else {
            List<AnnotationType> editable = configuration.getEditableAnnotationTypes();
            // An empty list means no restriction, so every type is editable. For example, with the
            // list [INK], HIGHLIGHT gives false, while an empty list gives true for any type.
            return editable.isEmpty() || editable.contains(type);
        }
    }

    /**
     * A tool passes three gates in order: annotation editing is allowed; its annotation type is in
     * the editable list (skipped when the list is empty or the type is NONE); and the
     * enabled-tools list is empty or contains the tool.
     */
    public final boolean canUseAnnotationTool(@NonNull PdfConfiguration configuration, @NonNull AnnotationTool tool) {
        if (!this.isAnnotationEditingAllowed(configuration)) {
            return false;
        } else {
            List<AnnotationType> editable = configuration.getEditableAnnotationTypes();
            if (!editable.isEmpty() && tool.toAnnotationType() != AnnotationType.NONE && !editable.contains(tool.toAnnotationType())) {
                return false;
            } else {
                List<AnnotationTool> tools = configuration.getEnabledAnnotationTools();
                return tools.isEmpty() || tools.contains(tool);
            }
        }
    }

    public final synchronized boolean supportsAcroForms() {
        if (this.acroForms == null) {
            this.acroForms = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.ACRO_FORMS));
        }

        return this.acroForms;
    }

    public final synchronized boolean canEditForms(@NonNull PdfConfiguration configuration, @NonNull PdfDocument document) {
        // The result depends only on the document holding either of the two permissions and on the
        // configuration flag; the cached acroForms value is not consulted here.
        return (document.hasPermission(DocumentPermissions.ANNOTATIONS_AND_FORMS) ||
                document.hasPermission(DocumentPermissions.FILL_FORMS)) && configuration.isFormEditingEnabled();
    }

    public final synchronized boolean supportsTextSelection() {
        if (this.textSelection == null) {
            this.textSelection = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.TEXT_SELECTION));
        }

        return this.textSelection;
    }

    public final synchronized boolean supportsIndexedFts() {
        if (this.indexedFts == null) {
            this.indexedFts = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.INDEXED_FTS));
        }

        return this.indexedFts;
    }

    public final synchronized boolean supportsPdfCreation() {
        if (this.pdfCreation == null) {
            this.pdfCreation = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.PDF_CREATION));
        }

        return this.pdfCreation;
    }

    public final synchronized boolean supportsDocumentEditing() {
        if (this.documentEditing == null) {
            this.documentEditing = NativeLicense.license().supportsFeatures(EnumSet.of(NativeLicenseFeatures.DOCUMENT_EDITING));
        }

        return this.documentEditing;
    }

    /**
     * Resets all seven cached answers.
     */
    public final synchronized void invalidate() {
        this.annotationEditing = null;
        this.textSelection = null;
        this.indexedFts = null;
        this.pdfCreation = null;
        this.documentEditing = null;
        acroForms = null;
        this.digitalSignatures = null;
    }
}

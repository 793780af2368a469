/*
 * Tracks which annotation is selected in a PdfFragment and tells the AnnotationManagerImpl when
 * editing mode is entered, changed or exited. Delete and save act on the current selection through
 * AnnotationUtils and the fragment. An AnnotationInspectorController may be bound later than the
 * selection is made. In that case shouldDisplayPicker records a pending flag, and binding then
 * sends a change event so listeners can ask again.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.controller.AnnotationInspectorController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

public final class AnnotationEditingControllerImpl extends BaseAnnotationMode implements AnnotationEditingController {
    @NonNull
    private final PdfFragment fragment;
    @NonNull
    private final AnnotationManagerImpl annotationManager;
    @Nullable
    private AnnotationInspectorController annotationInspectorController;
    /**
     * Set when the picker was asked for before any inspector was bound, or when a bound inspector
     * is being replaced. Bind clears it after sending the change event.
     */
    private boolean inspectorPending;
    @Nullable
    private Annotation currentlySelectedAnnotation;

    public AnnotationEditingControllerImpl(@NonNull AnnotationManagerImpl annotationManager, @NonNull PdfFragment fragment) {
        super(fragment.getContext(), fragment);
        this.fragment = fragment;
        this.annotationManager = annotationManager;
    }

    public final void setCurrentlySelectedAnnotation(@Nullable Annotation annotation) {
        if (annotation == null) {
            // Exit is sent before the field is cleared, so listeners handling it still see the
            // annotation that was selected.
            this.annotationManager.dispatchExitEditingMode(this);
            this.currentlySelectedAnnotation = null;
        } else if (this.currentlySelectedAnnotation == null) {
            this.currentlySelectedAnnotation = annotation;
            this.annotationManager.dispatchEnterEditingMode(this);
        } else {
            this.currentlySelectedAnnotation = annotation;
            this.annotationManager.dispatchChangeEditingMode(this);
        }
    }

    @Override
    @Nullable
    public final Annotation getCurrentlySelectedAnnotation() {
        return this.currentlySelectedAnnotation;
    }

    @Override
    @NonNull
    public final AnnotationManager getAnnotationManager() {
        return this.annotationManager;
    }

    @Override
    public final void deleteCurrentlySelectedAnnotation() {
        // Nothing happens unless the fragment is attached to an activity and has a document. The
        // selection itself is not cleared here.
        if (this.currentlySelectedAnnotation != null) {
            Annotation currentlySelectedAnnotation = this.currentlySelectedAnnotation;
            if (this.fragment.getActivity() != null) {
                PdfDocument document = this.fragment.getDocument();
                if (document != null) {
                    AnnotationUtils.deleteAnnotationInFragment(this.fragment, currentlySelectedAnnotation);
                    ServiceLocator.getAnalyticsClients().event("delete_annotation").addAnnotationData(currentlySelectedAnnotation).send();
                }
            }
        }
    }

    @Override
    public final void saveCurrentlySelectedAnnotation() {
        if (this.currentlySelectedAnnotation != null && this.fragment.getActivity() != null) {
            this.currentlySelectedAnnotation.prepareForSave();
            AnnotationUtils.saveAnnotationInFragment(this.fragment, this.currentlySelectedAnnotation);
        }
    }

    @Override
    @NonNull
    public final PdfFragment getFragment() {
        return this.fragment;
    }

    @Override
    public final boolean shouldDisplayPicker() {
        if (this.currentlySelectedAnnotation == null) {
            return false;
        }
        // Without a bound inspector the answer is false for now. The pending flag makes the next
        // bind send a change event, so the picker can be checked again.
        if (this.annotationInspectorController == null) {
            this.inspectorPending = true;
            return false;
        }
        return this.annotationInspectorController.hasAnnotationInspector();
    }

    @Override
    public final void toggleAnnotationInspector() {
        if (this.annotationInspectorController != null) {
            this.annotationInspectorController.toggleAnnotationInspector(true);
        }
    }

    @Override
    public final void bindAnnotationInspectorController(@NonNull AnnotationInspectorController annotationInspectorController) {
        // Replacing an inspector that is already bound also forces a change event, just as a
        // pending request does.
        if (this.annotationInspectorController != null) {
            this.inspectorPending = true;
        }
        this.annotationInspectorController = annotationInspectorController;
        if (this.inspectorPending) {
            this.annotationManager.dispatchChangeEditingMode(this);
            this.inspectorPending = false;
        }
    }

    @Override
    public final void unbindAnnotationInspectorController() {
        this.annotationInspectorController = null;
    }
}

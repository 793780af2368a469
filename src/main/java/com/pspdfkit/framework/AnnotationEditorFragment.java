/*
 * Base dialog for editing one annotation that belongs to a PdfFragment's document. It tracks the
 * annotation through a parcelable reference, styles and sizes itself by screen width, and tells a
 * listener on dismissal whether anything was modified. attachPdfFragment supplies the defaults,
 * preferences, configuration and internal document, and registers for annotation updates.
 * Subclasses pick a target through selectAnnotation and react in onAnnotationSelected. After
 * recreation, onViewCreated reads the saved reference and restoreAnnotation resolves it
 * asynchronously, so attachPdfFragment must have run by then or the restore is skipped.
 */
package com.pspdfkit.framework;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsManager;
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.ui.PdfFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public abstract class AnnotationEditorFragment extends DialogFragment implements AnnotationProvider.OnAnnotationUpdatedListener {
    @Nullable PdfConfiguration configuration;
    @Nullable AnnotationDefaultsManager annotationDefaults;
    @Nullable AnnotationPreferencesManager annotationPreferences;
    /**
     * Called once per dismissal with the current value of modified.
     */
    public EditorDismissListener editorListener;

    public InternalDocument documentInternal;

    /**
     * Starts false; this class only reads it, when reporting the dismissal.
     */
    boolean modified = false;

    @Nullable
    private PdfFragment pdfFragment;
    /**
     * Identifies the edited annotation by object number and page index; this reference, not an
     * Annotation object, is what gets written to the instance state.
     */
    public AnnotationReference annotationReference;

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on recreation: the reference saved under "annotation" is read back and resolved,
        // and on success this ends in onAnnotationSelected.
        if (savedInstanceState != null) {
            annotationReference = savedInstanceState.getParcelable("annotation");

            restoreAnnotation();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("annotation", annotationReference);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Dialog style based on screen width.
        if (DeviceUtils.isSmallestWidthAtLeast(getActivity(), 540)) {
            // Wide screens get a floating dialog without a title, narrower ones a frameless panel
            // style; setStyle must run before super.onCreateDialog builds the dialog to take
            // effect.
            setStyle(STYLE_NO_TITLE, R.style.pspdf__Dialog_Light);
        } else {
            setStyle(STYLE_NO_FRAME, R.style.pspdf__Dialog_Light_Panel);
        }

        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
                // Back closes the editor through dismiss(), so onDismiss still notifies
                // editorListener; returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        if (editorListener != null) {
            // Runs for every dismissal path, including the back key handler above.
            editorListener.onEditorFragmentDismissed(this, modified);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();

        if (dialog != null && dialog.getWindow() != null) {
            // Uses the same 540 threshold as onCreateDialog, so style and size agree: on a wide
            // screen both width and height come from the editor dimens, otherwise both are
            // MATCH_PARENT.
            final boolean isWide = DeviceUtils.isSmallestWidthAtLeast(getActivity(), 540);
            // Use the fixed editor size on wide screens, fill the screen otherwise.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (isWide) {
                width = getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_width);
            }
            int height = (isWide ? getResources().getDimensionPixelSize(R.dimen.pspdf__annotation_editor_height) : ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setLayout(width, height);
        }

        // Registers on every start to pair with the removal in onStop; pdfFragment stays null
        // until attachPdfFragment runs.
        if (pdfFragment != null) {
            pdfFragment.addOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pdfFragment != null) {
            pdfFragment.removeOnAnnotationUpdatedListener(this);
        }
    }

    @Override
    public void onAnnotationCreated(@NonNull final Annotation annotation) {}

    @Override
    public void onAnnotationRemoved(@NonNull final Annotation annotation) {}

    @Override
    public void onAnnotationUpdated(@NonNull final Annotation annotation) {}

    /**
     * Called when the annotation reference has changed.
     */
    protected void onAnnotationSelected(@NonNull final Annotation annotation) {}

    /**
     * Must run before the view is restored, or restoreAnnotation finds no document;
     * documentInternal stays null if the PdfFragment has no document yet.
     */
    public final void attachPdfFragment(@NonNull PdfFragment pdfFragment) {
        this.pdfFragment = pdfFragment;

        this.annotationDefaults = pdfFragment.getAnnotationDefaults();
        this.annotationPreferences = pdfFragment.getAnnotationPreferences();
        this.configuration = pdfFragment.getConfiguration();

        if (pdfFragment.getDocument() != null) {
            documentInternal = pdfFragment.getDocument().getInternal();
        }

        pdfFragment.addOnAnnotationUpdatedListener(this);
    }

    public interface EditorDismissListener {
        void onEditorFragmentDismissed(AnnotationEditorFragment editorFragment, boolean modified);
    }

    /**
     * All fragment subclasses should call this instead of setting {@link #annotationReference}
     * so the annotation reference is properly updated.
     */
    public final void selectAnnotation(@NonNull Annotation annotation) {
        // Matching object number and page index count as the same annotation, so
        // onAnnotationSelected is not fired again for it.
        if ((annotationReference != null) && annotation.getObjectNumber() == annotationReference.objectNumber
                && annotation.getPageIndex() == annotationReference.pageIndex) {
            // The same annotation, ignore.
            return;
        }

        annotationReference = new AnnotationReference(annotation);
        onAnnotationSelected(annotation);
    }

    public final void restoreAnnotation() {
        // There is nothing to restore without a saved reference, and no way to resolve one before
        // attachPdfFragment has supplied a document.
        if (annotationReference == null || documentInternal == null) {
            return;
        }

        // Resolution is asynchronous; the result is observed on the main thread so subclasses can
        // update views in onAnnotationSelected.
        annotationReference.resolveAnnotation(documentInternal)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Annotation>() {
                    @Override
                    public void accept(@NonNull final Annotation annotation) throws Exception {
                        onAnnotationSelected(annotation);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(final Throwable throwable) throws Exception {
                        // A failed lookup is only logged at verbose level, and
                        // onAnnotationSelected is not called.
                        Logger.log(Log.VERBOSE, "AnnotationEditorFragment", throwable, "Could not restore annotation from instance state.", new Object[0]);
                    }
                });
    }
}

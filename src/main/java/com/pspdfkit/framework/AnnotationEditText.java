package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;

/**
 * A text field over an annotation on its page, that edits the annotation's text in place. It is
 * placed by the page-to-view matrix, and takes focus and the keyboard only in edit mode.
 */
@SuppressLint("ViewConstructor")
public abstract class AnnotationEditText extends AppCompatEditText {

    /** Hears when editing starts and ends. */
    public interface Callbacks {
        void onEnterEditMode(@NonNull AnnotationEditText view);

        void onExitEditMode(@NonNull AnnotationEditText view);
    }

    @Nullable private final Callbacks callbacks;
    @NonNull private final Matrix pdfToViewMatrix = new Matrix();
    private boolean editMode;

    public AnnotationEditText(@NonNull Context context, @Nullable Callbacks callbacks) {
        super(context);
        this.callbacks = callbacks;
        setGravity(Gravity.TOP | Gravity.START);
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Not focusable until edit mode, so a tap or a focus search does not bring up the
        // keyboard.
        setFocusable(false);
    }

    /** The annotation's rect on its page, in PDF coordinates. */
    @NonNull
    protected abstract RectF getBoundingBox();

    /** Takes the matrix from PDF coordinates of the page to the view's parent, and the zoom. */
    public void applyMatrix(@NonNull Matrix pdfToView, float scale) {
        // Copied into this view's own matrix, so later changes to the caller's matrix do not move
        // the field.
        pdfToViewMatrix.set(pdfToView);
    }

    @NonNull
    public Matrix getPdfToViewMatrix() {
        return pdfToViewMatrix;
    }

    /** Takes the focus and the keyboard, with the cursor after the text. */
    public void enterEditMode() {
        // Repeated calls do nothing, so the callback fires once per entry into edit mode.
        if (editMode) {
            return;
        }
        editMode = true;
        setEnabled(true);
        // Without focusable in touch mode, requestFocus fails while the user is touching the
        // screen.
        setFocusableInTouchMode(true);
        requestFocus();
        // Puts the cursor after the text; an empty field gets position 0.
        setSelection(getText() == null ? 0 : getText().length());
        final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Asked for after focus is taken, since the keyboard attaches to the focused view.
            inputManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        if (callbacks != null) {
            callbacks.onEnterEditMode(this);
        }
    }

    /** Gives the focus and the keyboard back. */
    public void exitEditMode() {
        // Does nothing when not editing, so the exit callback fires once.
        if (!editMode) {
            return;
        }
        editMode = false;
        final InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        clearFocus();
        // setFocusable(false) also turns off focusable in touch mode, undoing what enterEditMode
        // set.
        setFocusable(false);
        if (callbacks != null) {
            callbacks.onExitEditMode(this);
        }
    }
}

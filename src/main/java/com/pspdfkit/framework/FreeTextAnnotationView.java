package com.pspdfkit.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;

/**
 * Annotation edit view for {@link FreeTextAnnotation}
 */
@SuppressLint("ViewConstructor")
public final class FreeTextAnnotationView extends AnnotationEditText implements AnnotationEditor.Editable2, AnnotationView<FreeTextAnnotation> {

    /**
     * The annotation itself.
     */
    private FreeTextAnnotation annotation;

    /**
     * Configuration
     */
    @NonNull
    private final PdfConfiguration configuration;

    /**
     * Contents at the time the annotation was set, used to detect edits.
     */
    @Nullable
    private String contents;

    /**
     * Listener that is notified once the view has been prepared.
     */
    @Nullable
    private OnReadyForDisplayListener<FreeTextAnnotation> readyListener;

    /**
     * The configuration is stored for prepare(), which takes its color filtering flags from it.
     */
    public FreeTextAnnotationView(@NonNull Context context, @NonNull PdfConfiguration configuration, @Nullable Callbacks callbacks) {
        super(context, callbacks);
        this.configuration = configuration;
    }

    @NonNull
    @Override
    protected RectF getBoundingBox() {
        // Before setAnnotation() there is no annotation, so an empty rectangle is returned rather
        // than null.
        return this.annotation != null ? this.annotation.getBoundingBox() : new RectF();
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);

        // Text changes that arrive before an annotation is attached are not written anywhere.
        if (this.annotation != null) {
            // Keep the annotation contents in sync with the text.
            this.annotation.setContents(text.toString());
        }
    }

    @Override
    public void layout(int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;

        // Get the layout params and update width, height.
        final PageLayoutGroup.PageLayoutParams layoutParams = (PageLayoutGroup.PageLayoutParams) this.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // The params are updated before measuring so that they match the exact size passed to
        // measure().
        this.setLayoutParams(layoutParams);

        // Measure with the exact new dimensions.
        this.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        // Let the View think that the real layout happened.
        super.layout(left, top, right, bottom);
    }

    @Override
    public void setAnnotation(@NonNull FreeTextAnnotation annotation) {
        // Save annotation and contents.
        this.annotation = annotation;
        // This snapshot is what release() compares against to decide whether anything was edited.
        contents = annotation.getContents();

        // Always take the text from the annotation when attaching it.
        this.setText(contents);

        // prepare() applies color, text size and padding, and fires any pending ready listener.
        this.prepare();
    }

    @NonNull
    @Override
    public FreeTextAnnotation getAnnotation() {
        return annotation;
    }

    @Override
    public final void prepare() {
        // If we've already had a annotation set.
        if (this.annotation != null) {
            if (this.annotation != null) {
                this.setTextColor(GraphicsUtils.adjustColor(annotation.getColor(), configuration.isToGrayscale(),
                        configuration.isInvertColors()));
                // Annotation text size is in PDF units and is scaled to view pixels through the
                // current matrix.
                this.setTextSize(TypedValue.COMPLEX_UNIT_PX, MatrixUtils.transformDistance(annotation.getTextSize(), this.getPdfToViewMatrix()));

                this.setBackgroundColor(GraphicsUtils.adjustColor(annotation.getFillColor(), configuration.isToGrayscale(),
                        configuration.isInvertColors()));
                // Padding is 1.5 times the border width, with the width taken as at least 1 PDF
                // unit before scaling. A border of 2 gives 3 units, and a border of 0 gives 1.5.
                int padding = (int) Math.round(MatrixUtils.transformDistance(Math.max(annotation.getBorderWidth(), 1) * 1.5f,
                        this.getPdfToViewMatrix()));
                this.setPadding(padding, padding, padding, padding);
            }

            // Notify a pending ready for display listener once, then drop it.
            if (this.readyListener != null) {
                this.readyListener.onReadyForDisplay(this);
                // The listener is cleared so it is notified at most once from here.
                this.readyListener = null;
            }
        }
    }

    @Override
    public final void applyMatrix(@NonNull Matrix pdfToView, float scale) {
        // The matrix is applied before prepare() so that text size and padding use the new scale.
        super.applyMatrix(pdfToView, scale);

        // Just call prepare here to update the UI params.
        this.prepare();
    }

    @Override
    public final boolean onSelected() {
        if (this.annotation != null) {
            enterEditMode();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void reset() {
        exitEditMode();
    }

    @Override
    public final void release() {
        // Edit mode ends before the text is read back.
        exitEditMode();

        // Update the annotation only if it changed.
        if (annotation != null) {
            String newText = getText().toString();

            // TextUtils.equals also handles null contents. Unchanged text leaves the annotation
            // untouched.
            if (!TextUtils.equals(contents, newText)) {
                final PageLayoutGroup.PageLayoutParams layoutParams = (PageLayoutGroup.PageLayoutParams) getLayoutParams();

                // Write the edited values back to the annotation.
                annotation.setContents(newText);
                // This is the inverse of the conversion in prepare(), turning view pixels back
                // into PDF units.
                annotation.setTextSize(MatrixUtils.viewToPdf(getTextSize(), getPdfToViewMatrix()));
                // The bounding box is taken from the page rect held in the layout params.
                annotation.setBoundingBox(layoutParams.pageRect.getPageRect());
            }
        }
    }

    @Override
    public final void setOnReadyForDisplayListener(@Nullable OnReadyForDisplayListener<FreeTextAnnotation> listener) {
        if (listener != null) {
            // The text view is ready at once; a listener kept as well would be told again by prepare().
            listener.onReadyForDisplay(this);
        }
    }

    @Override
    public final boolean setInteractive(boolean interactive) {
        return interactive;
    }

    @Override
    public final View getView() {
        return this;
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final boolean isDisplayed() {
        return true;
    }
}

package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;
import android.view.View;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;

/**
 * Specific {@link android.view.View} for text markup annotations, with special blending for highlights.
 */
public final class HighlightAnnotationView extends AnnotationImageView {

    /**
     * @param context A proper context for annotation.
     */
    public HighlightAnnotationView(@NonNull final Context context, @NonNull PdfConfiguration configuration,
            @NonNull TextMarkupAnnotation annotation) {
        super(context, configuration);

        // Setting the annotation in the constructor creates the layout params and layer paint
        // immediately.
        setAnnotation(annotation);
    }

    @Override
    public final void setAnnotation(@NonNull Annotation newAnnotation) {
        // Don't reset the annotation if it stayed the same.
        if (getAnnotation() != null && getAnnotation().equals(newAnnotation)) {
            // An equal annotation returns early so that its layer and render state are not
            // rebuilt.
            return;
        }

        // The superclass stores the annotation, sets the layout params and requests a render.
        super.setAnnotation(newAnnotation);

        // Highlights blend with the page: MULTIPLY normally, ADD when colors are inverted.
        if (newAnnotation.getType() == AnnotationType.HIGHLIGHT) {
            Paint paint = new Paint();
            if (configuration.isInvertColors()) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
            } else {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
            }

            // Opaque background: black when colors are inverted, white otherwise.
            setBackgroundColor(configuration.isInvertColors() ? 0xff000000 : 0xffffffff);

            if (configuration.isToGrayscale()) {
                // The grayscale filter is set on the layer paint, so it applies to the whole
                // composited layer.
                paint.setColorFilter(new ColorMatrixColorFilter(GraphicsUtils.grayscaleMatrix()));
            }

            // Let highlight annotations composite with the document correctly.
            setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }

    @Override
    public void reset() {
        // Nothing to reset.
    }
}

package com.pspdfkit.annotations;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/** Text written on the page within the bounding box, in the annotation's colour and text size. */
public class FreeTextAnnotation extends Annotation {
    /**
     * Used whenever no TEXT_SIZE is stored.
     */
    private static final float DEFAULT_TEXT_SIZE = 12f;

    /**
     * contents may be null, which leaves the annotation with no text.
     */
    public FreeTextAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF rect, @Nullable String contents) {
        super(pageIndex);
        setBoundingBox(rect);
        setContents(contents);
    }

    public FreeTextAnnotation(@NonNull FbsAnnotationProperties properties, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    /** The text size in PDF points. */
    public float getTextSize() {
        // Gives 12 when unset; setTextSize stores a value even if it equals the default.
        return properties.getFloatOrDefault(TEXT_SIZE, DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(float textSize) {
        properties.setProperty(TEXT_SIZE, textSize);
    }

    /** Free text has no border unless one is set. */
    @Override
    public float getBorderWidth() {
        // A stored width of zero draws no border either.
        return properties.getFloatOrDefault(BORDER_WIDTH, 0f);
    }
}

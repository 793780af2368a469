package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.framework.FbsAnnotationProperties;
import com.pspdfkit.framework.jni.NativeAnnotation;

/**
 * A rubber stamp: its subject names the stamp (a predefined one such as "Approved", or custom
 * text), drawn with a subtext below it.
 */
public class StampAnnotation extends Annotation {
    /** The engine's resource this annotation shows, or null. */
    @Nullable final String resourceId;
    /** The image of an image stamp, made on this device; null for other stamps. */
    @Nullable private Bitmap bitmap;

    /**
     * resourceId is null for stamps made here; only the engine constructor sets one. subject may
     * be null, as it is for image stamps.
     */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF rect, @Nullable String subject) {
        super(pageIndex);
        this.resourceId = null;
        setBoundingBox(rect);
        setSubject(subject);
    }

    /** An image stamp showing the bitmap. */
    public StampAnnotation(@IntRange(from = 0) int pageIndex, @NonNull RectF rect, @NonNull Bitmap bitmap) {
        // The cast picks the subject overload; a bare null would be ambiguous between String and
        // Bitmap. The bitmap is kept only in this object.
        this(pageIndex, rect, (String) null);
        this.bitmap = bitmap;
    }

    /**
     * Stamps read from the engine never get a bitmap, so getBitmap returns null for them.
     */
    public StampAnnotation(@NonNull FbsAnnotationProperties properties, @Nullable String resourceId, @NonNull NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
        this.resourceId = resourceId;
    }

    @NonNull
    @Override
    public AnnotationType getType() {
        return AnnotationType.STAMP;
    }

    /** The subject as shown to the user, in their language; null when none was set. */
    @Nullable
    public String getLocalizedSubject() {
        return properties.getString(LOCALIZED_SUBJECT);
    }

    public void setLocalizedSubject(@Nullable String localizedSubject) {
        properties.setProperty(LOCALIZED_SUBJECT, localizedSubject);
    }

    /** The image of an image stamp made on this device, or null. */
    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Nullable
    public String getSubtext() {
        return properties.getString(SUBTEXT);
    }

    public void setSubtext(@Nullable String subtext) {
        properties.setProperty(SUBTEXT, subtext);
    }
}

/*
 * Draws one native annotation into a bitmap that the caller supplies, and does the work off the
 * calling thread. The bitmap is wrapped in a Single and passed to RenderAnnotationIntoBitmap,
 * which clears it and draws into it. The work is subscribed on the document's render scheduler.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.framework.jni.NativeAnnotation;

import io.reactivex.Single;

public final class AnnotationRenderer {
    @NonNull
    public static Single<Bitmap> renderAnnotation(@NonNull InternalDocument document, @NonNull NativeAnnotation annotation, @NonNull AnnotationProvider annotationProvider, @NonNull Bitmap bitmap) {
        // The whole bitmap is the drawing area, starting at its top-left corner.
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        return Single.just(bitmap)
                .map(new RenderAnnotationIntoBitmap(annotationProvider, annotation, width, height))
                .subscribeOn(document.getRenderScheduler(5));
    }
}

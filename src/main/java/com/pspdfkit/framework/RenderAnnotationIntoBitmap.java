/*
 * An Rx map function that clears a bitmap to transparent, has the annotation provider draw one
 * native annotation into it, and returns the same bitmap.
 */
package com.pspdfkit.framework;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.framework.jni.NativeAnnotation;

import io.reactivex.functions.Function;

final class RenderAnnotationIntoBitmap implements Function {
    final AnnotationProvider provider;
    final NativeAnnotation annotation;
    final int left;
    final int top;
    final int width;
    final int height;

    RenderAnnotationIntoBitmap(AnnotationProvider provider, NativeAnnotation annotation, int width, int height) {
        this.provider = provider;
        this.annotation = annotation;
        // The drawing origin is always the bitmap's top-left corner.
        this.left = 0;
        this.top = 0;
        this.width = width;
        this.height = height;
    }

    @Override
    public final Object apply(@NonNull Object input) throws Exception {
        Bitmap bitmap = (Bitmap) input;
        // Every pixel is made fully transparent first, so areas the annotation does not cover stay
        // see-through and no earlier content shows.
        bitmap.setHasAlpha(true);
        bitmap.eraseColor(0);
        this.provider.renderAnnotation(this.annotation, bitmap, this.left, this.top, this.width, this.height);
        return bitmap;
    }
}

package com.pspdfkit.ui.drawable;

import android.support.annotation.NonNull;

/**
 * Registers the providers of drawables shown over the pages.
 */
public interface PdfDrawableManager {
    void registerDrawableProvider(@NonNull PdfDrawableProvider provider);

    /**
     * Pass the same provider that was given to registerDrawableProvider.
     */
    void unregisterDrawableProvider(@NonNull PdfDrawableProvider provider);
}

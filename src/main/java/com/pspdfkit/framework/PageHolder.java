/*
 * Binds one page of a native document by its index and fetches the native page once, when the
 * holder is built. It then answers box queries by converting the public box kind to the native
 * one. The public cache key field starts out null.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfBox;
import com.pspdfkit.framework.jni.NativeConverters;
import com.pspdfkit.framework.jni.NativeDocument;
import com.pspdfkit.framework.jni.NativePage;

public final class PageHolder
{
    public String cacheKey = null;

    @NonNull
    public NativePage nativePage;

    /** Document to which page belongs. */
    private final NativeDocument document;

    /** Index of page in document. */
    private final int pageIndex;

    private final int pageOption;

    PageHolder(NativeDocument document, @IntRange(from = 0) int pageIndex, int pageOption) {
        this.document = document;
        this.pageIndex = pageIndex;
        this.pageOption = pageOption;
        // The page is fetched eagerly here, so every later call on this holder uses the same
        // native page object.
        this.nativePage = document.getPage(this.pageIndex);
    }

    @Nullable
    public final RectF getBox(@NonNull PdfBox pdfBox)
    {
        // May return null, as the annotation says; callers must handle a missing box.
        return nativePage.getBox(NativeConverters.pdfBoxToNativePdfBox(pdfBox));
    }
}

package com.pspdfkit.ui.drawable;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;

import java.util.List;
import java.util.Set;

/**
 * Supplies the {@link PdfDrawable}s drawn over the pages of a document.
 */
public abstract class PdfDrawableProvider {

    /** The pages this provider draws on; null for every page. */
    @Nullable
    public Set<Integer> getFilteredPages() {
        // Null by default, meaning every page. An empty set is not the same thing: it names no
        // page at all.
        return null;
    }

    /** The drawables for the page, or null for none. */
    @Nullable
    public abstract List<? extends PdfDrawable> getDrawablesForPage(@NonNull Context context, @NonNull PdfDocument document,
                                                                    @IntRange(from = 0) int pageIndex);
}

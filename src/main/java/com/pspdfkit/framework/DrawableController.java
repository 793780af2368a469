package com.pspdfkit.framework;

import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.ui.drawable.PdfDrawable;
import com.pspdfkit.ui.drawable.PdfDrawableProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the drawables that the providers give for one page; the page view draws them over the
 * page, and their invalidations redraw it.
 */
public final class DrawableController extends PdfPageView.PageDrawableProvider {

    /** The drawables of each provider, in the order the providers were set. Main thread only. */
    @NonNull public final Map<PdfDrawableProvider, List<PdfDrawable>> drawables = new LinkedHashMap<>();

    public DrawableController(@NonNull PdfPageView pageView, @NonNull PageLayout.State pageState) {
        super(pageView, pageState);
    }

    /**
     * Replaces every drawable of the page. The current ones are released first, so drawables of
     * earlier providers stop redrawing this view. A provider that returns null gets no map entry.
     */
    public void setDrawableProviders(@NonNull List<PdfDrawableProvider> providers) {
        Threads.assertMainThread("Page drawables touched from non-main thread.");
        onRelease();
        for (PdfDrawableProvider provider : providers) {
            final List<? extends PdfDrawable> pageDrawables = provider.getDrawablesForPage(pageView.getContext(), pageState.document, pageIndex);
            if (pageDrawables != null) {
                for (PdfDrawable drawable : pageDrawables) {
                    drawable.setCallback(pageView);
                }
                // A copy, so later changes to the provider's list do not change what this page
                // holds.
                drawables.put(provider, new ArrayList<PdfDrawable>(pageDrawables));
            }
        }
        // Redraws once, after all providers, so the removed and the added drawables show together.
        pageView.invalidate();
    }

    /**
     * Detaches each drawable before clearing, so a released drawable can no longer invalidate the
     * page view.
     */
    @Override
    public void onRelease() {
        for (List<PdfDrawable> pageDrawables : drawables.values()) {
            for (PdfDrawable drawable : pageDrawables) {
                drawable.setCallback(null);
            }
        }
        drawables.clear();
    }
}

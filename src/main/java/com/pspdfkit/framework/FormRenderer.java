package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.support.annotation.NonNull;

import com.pspdfkit.framework.views.page.PageLayout;

/**
 * Draws what a page view shows of its form elements over the rendered page. The engine renders
 * the form fields, with their highlight, into the page bitmap.
 */
public final class FormRenderer extends PdfPageView.PageDrawableProvider {

    public FormRenderer(@NonNull PdfPageView pageView, @NonNull PageLayout.State pageState) {
        super(pageView, pageState);
    }

    /**
     * Nothing to refresh, draw or release here: the engine renders the form fields into the page
     * bitmap.
     */
    public void refresh() {
    }

    public void draw(@NonNull Canvas canvas) {
    }

    @Override
    public void onRelease() {
    }
}

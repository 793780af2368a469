package com.pspdfkit.framework;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.pspdfkit.document.PdfDocument;

import java.util.concurrent.locks.Lock;

/**
 * Adds the text of a page to its accessibility events so screen readers can read it aloud.
 */
public final class PageAccessibilityDelegate extends AccessibilityDelegateCompat {
    private final PdfDocument document;
    private final PdfPageView view;
    private final int pageIndex;

    public PageAccessibilityDelegate(@NonNull PdfPageView view, @NonNull PdfDocument document,
            @IntRange(from = 0) int pageIndex) {
        this.view = view;
        this.document = document;
        this.pageIndex = pageIndex;
    }

    @Override
    public final void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(host, event);
        (new Object[1])[0] = event.toString();

        // Only read the page text if no other thread currently holds the document lock.
        final Lock lock = document.getInternal().documentLock;
        // tryLock never blocks, so while another thread holds the document lock the event carries
        // no page text instead of waiting.
        if (lock.tryLock()) {
            try {
                final String pageText = document.getPageText(pageIndex);
                // Null or empty page text is not added to the event.
                if (!TextUtils.isEmpty(pageText)) {
                    event.getText().add(pageText);
                }
            } finally {
                lock.unlock();
            }
        }
    }
}

package com.pspdfkit.document.processor;

import com.pspdfkit.utils.Size;

/**
 * Sizes of new pages.
 */
public final class NewPage {
    /**
     * Holds constants only. A4 is 210 × 297 mm, which at 72 points per inch gives 595 × 842.
     */
    private NewPage() {
    }

    /** ISO A4, in PDF points. */
    public static final Size PAGE_SIZE_A4 = new Size(595, 842);
}

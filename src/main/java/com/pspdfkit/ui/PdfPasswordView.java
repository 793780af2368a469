package com.pspdfkit.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.FrameLayout;

/**
 * The view a {@link PdfFragment} shows in place of a document that needs a password.
 */
public class PdfPasswordView extends FrameLayout {
    /**
     * Only code can build this view, since layout inflation needs a (Context, AttributeSet)
     * constructor.
     */
    public PdfPasswordView(@NonNull Context context) {
        super(context);
    }
}

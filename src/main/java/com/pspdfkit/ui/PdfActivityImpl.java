package com.pspdfkit.ui;

import android.support.annotation.NonNull;

/**
 * What a PDF activity does for the actions of its document: the features that named actions
 * open.
 */
public abstract class PdfActivityImpl {

    public abstract void showPrintDialog();

    public abstract void showSaveAsDialog();

    @NonNull
    public abstract PSPDFKitViews getViews();
}

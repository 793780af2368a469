package com.pspdfkit.ui.dialog;

/**
 * Lets the app supply its own print dialog (the print controller keeps it).
 */
public interface DocumentPrintDialogFactory {
}

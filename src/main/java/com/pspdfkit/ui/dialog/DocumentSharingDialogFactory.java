package com.pspdfkit.ui.dialog;

/**
 * Lets the app supply its own sharing dialog (the share controllers keep it).
 */
public interface DocumentSharingDialogFactory {
}

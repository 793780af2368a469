package com.pspdfkit.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Shows an indeterminate progress dialog while work runs, and replaces it with an error message
 * when the work fails.
 */
public final class ProgressDialogHelper {
    @Nullable private ProgressDialog dialog;

    @SuppressWarnings("deprecation")
    public void show(@NonNull Context context, @StringRes int messageRes) {
        // The earlier dialog is dismissed first, so only one is held and none stays on screen out
        // of reach.
        dismiss();
        // Indeterminate and not cancelable: the user can't close it, so dismiss() must be called.
        dialog = ProgressDialog.show(context, null, context.getString(messageRes), true, false);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second call does nothing.
            dialog = null;
        }
    }

    public void showError(@NonNull Context context, @StringRes int messageRes) {
        dismiss();
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
    }
}

/*
 * Runnable that makes the given dialog view's throbber invisible, keeping its layout space, when
 * run; as a view change it belongs on the UI thread.
 */
package com.pspdfkit.framework;

import android.view.View;

/**
 * Hides the throbber of the given {@link SignatureInfoDialogView}.
 */
public final class SignatureInfoDialogView$2 implements Runnable {

    final SignatureInfoDialogView dialogView;

    public SignatureInfoDialogView$2(SignatureInfoDialogView dialogView) {
        this.dialogView = dialogView;
    }

    @Override
    public final void run() {
        dialogView.throbberView.setVisibility(View.INVISIBLE);
    }
}

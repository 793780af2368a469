/*
 * Clears the add-signature canvas of the given SignatureLayout when run. It is the completion
 * callback for the animations that leave add mode.
 */
package com.pspdfkit.framework;

import io.reactivex.functions.Action;

final class AnimationEndAction implements Action {
    final SignatureLayout signatureLayout;

    AnimationEndAction(SignatureLayout signatureLayout) {
        this.signatureLayout = signatureLayout;
    }

    @Override public final void run() {
        signatureLayout.addSignatureView.signatureCanvasView.clear();
    }
}

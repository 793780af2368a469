/*
 * A view action that turns scrolling on or off on the document view passed to it.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class SetScrollingEnabledAction implements PdfFragmentViewCoordinator.ViewAction {
    final PdfFragmentViewCoordinator coordinator;
    final boolean enabled;

    public SetScrollingEnabledAction(@NonNull PdfFragmentViewCoordinator coordinator, boolean enabled) {
        this.coordinator = coordinator;
        this.enabled = enabled;
    }

    @Override // com.pspdfkit.framework.PdfFragmentViewCoordinator.ViewAction
    public final void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
        // Uses the documentView argument, so unlike actions that read coordinator.views it does
        // not check for missing views.
        documentView.setScrollingEnabled(this.enabled);
    }
}

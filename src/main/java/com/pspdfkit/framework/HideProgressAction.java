/*
 * A view action that hides the coordinator's progress bar with a transition. It reads the bar from
 * coordinator.views instead of from its arguments, and does nothing when the views or the bar are
 * missing.
 */
package com.pspdfkit.framework;

import android.support.annotation.NonNull;
import android.support.transition.TransitionManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class HideProgressAction implements PdfFragmentViewCoordinator.ViewAction {
    final PdfFragmentViewCoordinator coordinator;

    public HideProgressAction(@NonNull PdfFragmentViewCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override // com.pspdfkit.framework.PdfFragmentViewCoordinator.ViewAction
    public final void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
        if (this.coordinator.views != null && this.coordinator.views.progressBar != null) {
            // The delayed transition must start before the visibility change so that the parent
            // animates the bar going away.
            TransitionManager.beginDelayedTransition((ViewGroup) this.coordinator.views.progressBar.getParent());
            this.coordinator.views.progressBar.setVisibility(View.GONE);
        }
    }
}

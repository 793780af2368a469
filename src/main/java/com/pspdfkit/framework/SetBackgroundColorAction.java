/*
 * A view action that paints the coordinator's container with a color. The color is recorded in the
 * coordinator's backgroundColor field only when it has actually been applied.
 */
package com.pspdfkit.framework;

import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.pspdfkit.framework.views.document.DocumentView;
import com.pspdfkit.ui.PdfPasswordView;

public final class SetBackgroundColorAction implements PdfFragmentViewCoordinator.ViewAction {
    final PdfFragmentViewCoordinator coordinator;
    final int color;

    public SetBackgroundColorAction(@NonNull PdfFragmentViewCoordinator coordinator, @ColorInt int color) {
        this.coordinator = coordinator;
        this.color = color;
    }

    @Override // com.pspdfkit.framework.PdfFragmentViewCoordinator.ViewAction
    public final void run(@NonNull FrameLayout container, @NonNull PdfPasswordView passwordView, @NonNull View overlay, @NonNull DocumentView documentView) {
        // Reads the container from coordinator.views and not from its argument. If the views are
        // gone by the time the action runs, neither the color nor the field changes.
        if (this.coordinator.views != null) {
            this.coordinator.views.container.setBackgroundColor(this.color);
            this.coordinator.backgroundColor = this.color;
        }
    }
}

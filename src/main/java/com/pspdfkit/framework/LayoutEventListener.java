/*
 * Forwards every global layout of the watched view tree to the coordinator's pageEvents subject,
 * which releases the actions waiting in runWhenReady.
 */
package com.pspdfkit.framework;

import android.view.ViewTreeObserver;

public final class LayoutEventListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PdfFragmentViewCoordinator coordinator;

    public LayoutEventListener(PdfFragmentViewCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public final void onGlobalLayout() {
        // The waiting subscribers ignore the emitted value; only the fact that an item arrived
        // matters.
        this.coordinator.pageEvents.onNext(0);
    }
}

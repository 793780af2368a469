/*
 * Slides the sheet in from below once layout has given it a height. It marks the sheet animating,
 * offsets it down by its own height, animates translationY to 0 over 150 ms, and runs
 * ShowEndAction at the end.
 */
package com.pspdfkit.framework;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.view.ViewTreeObserver;

public final class ShowOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BottomSheetLayout sheet;

    public ShowOnLayoutListener(BottomSheetLayout bottomSheet) {
        this.sheet = bottomSheet;
    }

    @Override
    public void onGlobalLayout() {
        HeightAnimator animator = sheet.animator;
        // Running on global layout means getHeight() is the laid-out height, so the starting
        // offset places the sheet fully below its bottom edge.
        animator.cancelAnimation();
        animator.sheet.setState(3);
        animator.sheet.animate().setInterpolator(new FastOutLinearInInterpolator()).setDuration(150L);
        // Slide the sheet in from below.
        animator.sheet.setTranslationY(animator.sheet.getHeight());
        animator.sheet.animate().translationY(0.0F);
        ViewCompat.animate(animator.sheet).withEndAction(new ShowEndAction(animator));
    }
}

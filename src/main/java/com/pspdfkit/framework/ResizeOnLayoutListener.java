/*
 * Animates a settled sheet between two heights after the layout that applied the new size, by
 * setting translationY and animating it. onMeasure creates it with the sheet's current height and
 * the new preferred height.
 */
package com.pspdfkit.framework;

import android.support.v4.view.ViewCompat;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

final class ResizeOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final BottomSheetLayout sheet;
    final int startHeight;
    final int endHeight;

    ResizeOnLayoutListener(BottomSheetLayout sheet, int startHeight, int endHeight) {
        this.sheet = sheet;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
    }

    @Override
    public final void onGlobalLayout() {
        // Does nothing if a drag, animation or hide started after it was scheduled.
        if (sheet.state == 1) {
            HeightAnimator animator = sheet.animator;
            boolean retainMaxHeight = sheet.retainMaxHeight;
            int height = animator.sheet.getHeight();
            // Growing: the sheet is shifted down by height minus startHeight and then slides to 0;
            // for example, height 400 and start 300 starts at 100.
            if (endHeight > startHeight) {
                animator.cancelAnimation();
                animator.sheet.setState(3);
                animator.sheet.setTranslationY(height - startHeight);
                ViewCompat.animate(animator.sheet).setInterpolator(new DecelerateInterpolator()).translationY(0.0F)
                        .withEndAction(new ResizeUpEndAction(animator));
                return;
            }
            // Shrinking is animated only when retainMaxHeight is off, ending at height minus
            // endHeight; for example, height 400 and end 300 ends at 100.
            if (!retainMaxHeight && startHeight > endHeight) {
                animator.cancelAnimation();
                animator.sheet.setState(3);
                animator.sheet.setTranslationY(height - startHeight);
                ViewCompat.animate(animator.sheet).setInterpolator(new DecelerateInterpolator()).translationY(height - endHeight)
                        .withEndAction(new ResizeDownEndAction(animator, endHeight));
            }
        }
    }
}

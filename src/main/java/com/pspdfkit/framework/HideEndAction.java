/*
 * Runnable that, when run, sets the animator's sheet to state 1 and then calls finishHide on it.
 */
package com.pspdfkit.framework;

final class HideEndAction implements Runnable {
    final HeightAnimator heightAnimator;

    HideEndAction( final HeightAnimator heightAnimator )
    {
        this.heightAnimator = heightAnimator;
    }

    @Override
    public final void run()
    {
        heightAnimator.sheet.setState( 1 );
        heightAnimator.sheet.finishHide();
    }
}

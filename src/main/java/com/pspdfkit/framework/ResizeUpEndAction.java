/*
 * Runnable whose only effect is setting the sheet held by the given HeightAnimator to state 1.
 */
package com.pspdfkit.framework;

final class ResizeUpEndAction implements Runnable {
    final HeightAnimator heightAnimator;

    ResizeUpEndAction( final HeightAnimator heightAnimator )
    {
        this.heightAnimator = heightAnimator;
    }

    @Override
    public final void run()
    {
        heightAnimator.sheet.setState( 1 );
    }
}
